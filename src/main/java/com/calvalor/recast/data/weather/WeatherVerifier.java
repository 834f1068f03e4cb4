/*
 * Checks a signed, pipe-delimited payload against a public key and against the location and source
 * this instance was built for, then routes the outcome to a WeatherListener and an ErrorHandler. A
 * caller builds one verifier per location with its expected keys and calls verify with a key, a
 * response code, the payload and its signature. Codes 0 to 2 must carry a valid signature and
 * matching fields, while other codes skip parsing and map straight to a listener update or an
 * error code. Listener updates go through handleData, which clears the error handler once the
 * listener reports completion and otherwise marks the code.
 */
package com.calvalor.recast.data.weather;

import android.text.TextUtils;

import com.calvalor.recast.data.toggle.Base642;
import com.calvalor.recast.data.toggle.SettingException;
import com.calvalor.recast.database.Tagged;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.regex.Pattern;

public final class WeatherVerifier {
    private final WeatherListener listener;
    private final Tagged tagged;
    private final ErrorHandler errorHandler;
    private final int locationId;
    private final String expectedLocationKey;
    private final String expectedSourceKey;

    public WeatherVerifier(WeatherListener listener, Tagged tagged, ErrorHandler errorHandler, int locationId, String expectedLocationKey, String expectedSourceKey) {
        this.listener = listener;
        this.tagged = tagged;
        this.errorHandler = errorHandler;
        this.locationId = locationId;
        this.expectedLocationKey = expectedLocationKey;
        this.expectedSourceKey = expectedSourceKey;
    }

    private void reportError(int code) {
        this.errorHandler.report(code);
    }

    /**
     * Passes the code and parsed data to the listener; the data is null for codes that skip
     * parsing. Only when the listener then reports itself complete is the error handler cleared,
     * otherwise the code is recorded with mark.
     */
    private void handleData(int code, WeatherData2 weatherData) {
        this.listener.update(code, weatherData);
        if (this.listener.isComplete()) {
            this.errorHandler.clear();
            return;
        }
        this.errorHandler.mark(code);
    }

    /**
     * Every signature, parse or field mismatch reports this same code 561, so callers cannot tell
     * those failures apart.
     */
    private void reportInvalid() {
        this.errorHandler.report(561);
    }

    public final ErrorHandler getErrorHandler() {
        return this.errorHandler;
    }

    /**
     * i is the response code, str the signed payload and str2 its signature; once the signature is
     * checked, str2 is reused to hold the text after the colon.
     */
    public final void verify(PublicKey publicKey, int i, String str, String str2) {
        WeatherData2 weatherData = null;
        if (i == 0 || i == 1 || i == 2) {
            try {
                // The signature covers the payload's bytes in the platform default charset, so the
                // signer has to encode it the same way for the check to pass.
                Signature instance = Signature.getInstance("SHA1withRSA");
                instance.initVerify(publicKey);
                instance.update(str.getBytes());
                if (!instance.verify(Base642.decode(str2))) {
                    reportInvalid();
                    return;
                }
            } catch (NoSuchAlgorithmException e2) {
                throw new RuntimeException(e2);
            } catch (InvalidKeyException e3) {
                reportError(12);
                return;
            } catch (SignatureException e4) {
                throw new RuntimeException(e4);
            } catch (SettingException e5) {
                reportInvalid();
                return;
            }
            // The signed payload is "fields:extra", the fields separated by '|'.
            String str3;
            // Example: for "256|7|home|src|sunny|42:x" the fields part is everything before the
            // first colon and extra is "x"; without a colon the whole payload is the fields part
            // and extra is empty.
            int indexOf = str.indexOf(':');
            if (-1 == indexOf) {
                str2 = "";
                str3 = str;
            } else if (indexOf >= str.length()) {
                str3 = str.substring(0, indexOf);
                str2 = "";
            } else {
                str3 = str.substring(0, indexOf);
                str2 = str.substring(indexOf + 1);
            }
            try {
                // Pattern.quote is needed because TextUtils.split treats its separator as a regex,
                // where a bare "|" would match the empty string.
                String[] split = TextUtils.split(str3, Pattern.quote("|"));
                // Fewer than six fields throws into the catch below, and bad numbers from parseInt
                // or parseLong land there too, because NumberFormatException extends
                // IllegalArgumentException; fields beyond the sixth are ignored.
                if (split.length < 6) {
                    throw new IllegalArgumentException("bad weather.");
                }
                weatherData = new WeatherData2();
                weatherData.extra = str2;
                weatherData.code = Integer.parseInt(split[0]);
                weatherData.locationId = Integer.parseInt(split[1]);
                weatherData.locationKey = split[2];
                weatherData.sourceKey = split[3];
                weatherData.forecast = split[4];
                weatherData.timestamp = Long.parseLong(split[5]);
                // The payload must echo the response code, the location id and both keys given to
                // the constructor, and carry a non-empty forecast; the first mismatch reports 561
                // and stops.
                if (weatherData.code != i) {
                    reportInvalid();
                    return;
                } else if (weatherData.locationId != this.locationId) {
                    reportInvalid();
                    return;
                } else if (!weatherData.locationKey.equals(this.expectedLocationKey)) {
                    reportInvalid();
                    return;
                } else if (!weatherData.sourceKey.equals(this.expectedSourceKey)) {
                    reportInvalid();
                    return;
                } else if (TextUtils.isEmpty(weatherData.forecast)) {
                    reportInvalid();
                    return;
                }
            } catch (IllegalArgumentException e) {
                reportInvalid();
                return;
            }
        }
        Tagged tagged;
        // Codes 0 to 2 reach here only after passing the checks above, while the other codes were
        // never parsed, so 4, 5 and 257 hand null data to handleData. Example: i = 257 calls
        // handleData(291, null), and i = 6 falls to default and reports 561. Code 1 goes through
        // handleData with 561, so unlike reportInvalid the listener also sees it.
        switch (i) {
            case 0:
            case 2:
                tagged = this.tagged;
                handleData(256, weatherData);
                return;
            case 1:
                handleData(561, weatherData);
                return;
            case 3:
                reportError(10);
                return;
            case 4:
            case 5:
            case 257:
                handleData(291, weatherData);
                return;
            case 258:
                reportError(8);
                return;
            case 259:
                reportError(9);
                return;
            default:
                reportInvalid();
                return;
        }
    }

    public final int getLocationId() {
        return this.locationId;
    }

    public final String getExpectedLocationKey() {
        return this.expectedLocationKey;
    }
}
