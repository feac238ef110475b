/*
 * Response converter that decodes the body bytes to a String through ConvertUtils, using the given
 * format. isSuccessData returns true for every result, including null or empty strings.
 */
package com.velreren.security.fingerprint.request;

import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.toolbox.ConvertUtils;

public class StringConverter implements ResponseConverter<String> {

    public String decodeString(byte[] data, String parserFormat) {

        return ConvertUtils.bytesToString(data, parserFormat);
    }

    @Override
    public String convert(byte[] data, String parserFormat) {

        return decodeString(data, parserFormat);
    }

    public boolean isValid(String result) {

        return true;
    }

    @Override
    public boolean isSuccessData(String result) {

        return isValid(result);
    }
}
