// Stand-in for the obfuscator of Google Play's licensing library (not served), under the app's name.
package com.calvalor.recast.data.weather;

public class LicenseRequest {
    public LicenseRequest(byte[] salt, String packageName, String deviceId) {
    }
}
