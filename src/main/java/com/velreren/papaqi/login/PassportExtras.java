package com.velreren.papaqi.login;

/** Extra settings the app hands the passport SDK at start; the app adds none of its own. */
public class PassportExtras {
}
