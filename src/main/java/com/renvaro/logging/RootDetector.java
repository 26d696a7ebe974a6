/*
 * Decides whether the device appears rooted by running twenty-five numbered indicators and
 * reporting true when any of them fires. Every string the checks need is kept as Base64 text of
 * AES ciphertext and passed through decrypt only when used. Those strings are file paths, package
 * names, a build-tag marker, an activity-name fragment and a product pattern. The indicators look
 * at build properties, at whether paths exist, can be read or can be written, and at installed
 * packages and their activities. The probe helpers turn exceptions into false; indicator 3 inverts
 * its probe, so there a failed probe raises the flag.
 */
package com.renvaro.logging;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains features used to detect if a device is rooted.
 */
public class RootDetector
{
    /**
     * Raw key bytes that getAesKey wraps for every decryption. Each encrypted field below was
     * produced for these exact bytes, so changing them makes every decrypt call return an empty
     * string and alters what each indicator tests.
     */
    private static final byte[] aesKeyBytes = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Each field holds Base64 text of AES ciphertext. A name like indicatorNPath ties the value to
     * the case number in checkIndicator that reads it, and indicator13Path is read by both case 13
     * and case 25.
     */
    private static String buildTagsMarker = "Pi9EVDylKlI+sH6wjobEpg==";
    private static String indicator2Path = "yRRanYwN74FlHa4NLvxtjoLVyJkwOfwdOuwuahjsDRo=";
    private static String indicator3Path = "uvkyTkCPSwSz0XTtZxie2IARjdljKhW39zx0a9vCz54=";
    private static String flaggedPackageName1 = "qNJj8Axg/l6fPntJ4ZubwEL4HMKanUghD9cgQiywO+A=";
    private static String flaggedPackageName2 = "X5k1FjCw39yTBKBmPlX/C3ubqoWytFsJnqonag91pwg=";
    private static String flaggedPackageName3 = "pXl+u+729YJg8XhyCQlv0hZoyuBt8PkBKtLVP1qKLK8=";
    private static String flaggedPackageName4 = "psr+WvLcKk0mOIjvhGuD4gRr2HUIxximEQGr8ayW5TY=";
    private static String flaggedPackageName5 = "WAb6A/HOSsdMOqMX5/sQW6Om0aB9fHT7jT5OjqfqPuE=";
    private static String flaggedPackageName6 = "v2XdJsLULwZ+GLZ9KOf4Pd5iYIbluB/FX7p5c3a53UE=";
    private static String inspectedPackageName = "+fJOQ8VKZ/HpqA4tpyjpY8chLMAY3CFu0Q5srXOaxLo=";
    private static String activityNameMarker = "x6MFGSg5kbah0ouPW7u8YmRbN0IBdJNF2qw/vVUGpx8=";
    private static String indicator6Path = "MwGcZ/nW05PvW16yW14Vow==";
    private static String indicator7Path = "zkB1JuR/sxUFTy43ol53EQ==";
    private static String indicator8Path = "w7ctn4N2+JwkGJW4WtTG2Q==";
    private static String indicator9Path = "nLugvxgdH3EjxuSkdQ52ig==";
    private static String indicator10Path = "RpGjCR+UqJLmSCxLbnE1aI1R1+QpX5llTGWvtdEiGHU=";
    private static String indicator11Path = "1t7XTZLctS+NzSbU+oeSClMWM/omDYGZSOjBuJfuP0nt1YYcvqJtGWEWZo0yH5q5";
    private static String indicator12Path = "XCPdqswY8sbLDKJt7TK5Lg==";
    private static String indicator13Path = "Ep5OCP4JxnuUxwX/ReykHg==";
    private static String indicator14Path = "X+zhlD1zMxkrN493PjLmuw==";
    private static String indicator15Path = "xndWn7SRo9w8+V1J0zcZKw==";
    private static String indicator16Path = "I8cq0f9vXh33SR0h2lslkQ==";
    private static String indicator17Path = "xQcRthTWkvX3G916aI4LWw==";
    private static String indicator18Path = "X1iAhh68iVUR9P28DbfZbQ==";
    private static String indicator19Path = "dogzoE3xG4eRnH7jvALwBw==";
    private static String indicator20Path = "5bcedRi0hqHeQZOdvdmu1Q==";
    private static String indicator21Path = "vQA5uDBHtWxJAJwemgzxKQ==";
    private static String indicator22Path = "yh8nTqIaotlUyZq5me8Q6Q==";
    private static String indicator23Path = "XcUSTO4hANSVfckiqmg2xQ==";
    private static String indicator24Path = "MNclfQ0yiEHIf5qoHtGknw==";
    private static String productPattern = "2uth8tHO2a9cW0N6MZL8Rg==";

    /**
     * Runs every indicator without stopping at the first hit, so all probes, including the full
     * package scan, execute on each call. The result is the logical OR of all 25 results.
     */
    public boolean isRooted(Context context)
    {

        // Must equal the highest case label in checkIndicator. Raising it without adding a case
        // sends the extra numbers to the default branch, which reports the device as rooted.
        int maxIndicatorNumber = 25;
        boolean retVal = false;
        for (int currentIndicator = 1; currentIndicator <= maxIndicatorNumber; currentIndicator++)
        {
            boolean result = checkIndicator(context, currentIndicator);
            if (result)
            {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Maps one indicator number to one probe. Numbers outside 1 to 25 fall to the default branch
     * and count as rooted.
     */
    private boolean checkIndicator(Context context, int currentIndicator)
    {
        boolean result;
        switch (currentIndicator)
        {
            // Emulators are never flagged here, and a product name matching the decrypted pattern
            // is also exempt. Only otherwise are the build tags searched for the decrypted marker.
            case 1:
                if (EmulatorDetector.isEmulator(context))
                {
                    result = false;
                    /* Can't test an emulator */
                } else
                {
                    String product = Build.PRODUCT;
                    // String.matches requires the whole product name to match the decrypted
                    // regular expression, not just a part of it.
                    if (product != null && product.matches(decrypt(productPattern)))
                    {
                        result = false;
                    } else
                    {
                        String tags = Build.TAGS;
                        result = tags != null && tags.contains(decrypt(buildTagsMarker));
                    }

                }

                break;

            case 2:
                result = fileExists(decrypt(indicator2Path));
                break;
            case 3:
                // This indicator is raised when the file is absent
                result = !fileExists(decrypt(indicator3Path));
                break;
            case 4:
                // Test for known installed packages
                PackageManager pm = context.getPackageManager();
                // The listing is requested with GET_META_DATA, but only packageName is compared
                // below. decrypt runs again for each of the six names on every package in the
                // list.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                result = false;
                for (PackageInfo packageInfo : packages)
                {
                    // The first installed package equal to any of the six decrypted names sets the
                    // flag and ends the scan.
                    if (packageInfo.packageName.equals(decrypt(flaggedPackageName1)) || packageInfo.packageName.equals(decrypt(flaggedPackageName2)) || packageInfo.packageName.equals(decrypt(flaggedPackageName3)) || packageInfo.packageName.equals(decrypt(flaggedPackageName4)) || packageInfo.packageName.equals(decrypt(flaggedPackageName5)) || packageInfo.packageName.equals(decrypt(flaggedPackageName6)))
                    {
                        result = true;
                        break;

                    }

                }

                break;
            case 5:
                // Test the activities of a specific package
                try
                {
                    // getPackageInfo throws when the package is not installed, and activities may
                    // be null. Either case ends in the catch below, and the indicator reads false.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(decrypt(inspectedPackageName), PackageManager.GET_ACTIVITIES);
                    ActivityInfo[] activities = packageInfo.activities;
                    result = false;
                    for (ActivityInfo activity : activities)
                    {
                        // Activity names are lower-cased with the default locale before the
                        // substring test. A marker containing upper-case letters therefore can
                        // never match.
                        if (activity.name.toLowerCase().contains(decrypt(activityNameMarker)))
                        {
                            result = true;
                            break;
                        }
                    }


                } catch (Exception ignore)
                {
                    result = false;
                }

                break;
            case 6:
                // Cases 6 to 12 flag a path that exists. Cases 13 to 24 flag a path this process
                // may write to, as reported by File.canWrite.
                result = fileExists(decrypt(indicator6Path));
                break;
            case 7:
                result = fileExists(decrypt(indicator7Path));
                break;
            case 8:
                result = fileExists(decrypt(indicator8Path));
                break;
            case 9:
                result = fileExists(decrypt(indicator9Path));
                break;
            case 10:
                result = fileExists(decrypt(indicator10Path));
                break;
            case 11:
                result = fileExists(decrypt(indicator11Path));
                break;
            case 12:
                result = fileExists(decrypt(indicator12Path));
                break;
            case 13:
                result = canWriteFile(decrypt(indicator13Path));
                break;
            case 14:
                result = canWriteFile(decrypt(indicator14Path));
                break;
            case 15:
                result = canWriteFile(decrypt(indicator15Path));
                break;
            case 16:
                result = canWriteFile(decrypt(indicator16Path));
                break;
            case 17:
                result = canWriteFile(decrypt(indicator17Path));
                break;
            case 18:
                result = canWriteFile(decrypt(indicator18Path));
                break;
            case 19:
                result = canWriteFile(decrypt(indicator19Path));
                break;
            case 20:
                result = canWriteFile(decrypt(indicator20Path));
                break;
            case 21:
                result = canWriteFile(decrypt(indicator21Path));
                break;
            case 22:
                result = canWriteFile(decrypt(indicator22Path));
                break;
            case 23:
                result = canWriteFile(decrypt(indicator23Path));
                break;
            case 24:
                result = canWriteFile(decrypt(indicator24Path));
                break;
            case 25:
                // Check for read access to the same path as indicator 13
                result = canReadFile(decrypt(indicator13Path));
                break;
            default:
                // Not reached from isRooted, whose loop stays within 1 to 25.
                result = true;
                break;
        }

        return result;
    }

    /**
     * The three probes share one shape: build a File, ask one question, and turn any exception,
     * such as a SecurityException, into false.
     */
    private boolean fileExists(String filePath)
    {
        boolean result = false;
        try
        {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception ignore)
        {
        }

        return result;
    }

    private boolean canReadFile(String filePath)
    {
        boolean result = false;
        try
        {
            File file = new File(filePath);
            result = file.canRead();
        } catch (Exception ignore)
        {
        }

        return result;
    }

    private boolean canWriteFile(String filePath)
    {
        boolean result = false;
        try
        {
            File file = new File(filePath);
            result = file.canWrite();
        } catch (Exception ignore)
        {
        }

        return result;
    }

    /**
     * Base64-decodes the input and decrypts it with the provider's default mode and padding for
     * the bare "AES" transformation. The plaintext bytes are then decoded with the platform
     * default charset. Any failure, such as bad Base64, bad padding or a mismatched key, returns
     * the empty string instead of throwing. Callers therefore see a failed decryption exactly as
     * they would an empty plaintext.
     */
    public String decrypt(String cipherText)
    {
        String retVal = "";
        try
        {
            Key aesKey = getAesKey();
            // A new Cipher is created on each call, so concurrent callers never share cipher
            // state.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            byte[] plainTextBytes = cipher.doFinal(android.util.Base64.decode(cipherText, Base64.DEFAULT));
            retVal = new String(plainTextBytes);
        } catch (Exception ignore)
        {
            // Any exception here means it was unable to decrypt the string as supplied
        }

        return retVal;
    }

    /**
     * Creates the AES key used to decrypt the stored strings
     *
     * @return generated aes key
     */
    private static Key getAesKey()
    {
        // Builds a fresh key object from aesKeyBytes on each call; no key is cached.
        return new SecretKeySpec(aesKeyBytes, "AES");
    }
}
