/*
 * Holds the content URI of the film table that FilmDao queries and writes.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.net.Uri;

import com.velreren.papaqi.database.ProviderUtils;

public class FilmTableUris {
    public static final Uri filmTableUri = ProviderUtils.getContentUri("film_table");
}
