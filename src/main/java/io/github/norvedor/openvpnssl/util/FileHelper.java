/*
 * Small file and activity helpers. installSslAsset copies the bundled ca.crt into private storage
 * and records its absolute path in SslPaths.keyName. checkPackageName closes an activity whose
 * package name differs from the package of the R class, and openPrintWriter opens a file for
 * writing.
 */
package io.github.norvedor.openvpnssl.util;

import android.app.Activity;
import android.content.Context;

import io.github.norvedor.openvpnssl.core.ErrorLogger;
import io.github.norvedor.openvpnssl.forge.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {
    public static void installSslAsset(Context context) {
        File file = new File(context.getFilesDir(), "ca.crt");
        try (InputStream in = context.getAssets().open("ca.crt")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Set only after the copy succeeds, so after a failure keyName keeps its earlier
            // value.
            SslPaths.keyName = file.getAbsolutePath();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    public static void checkPackageName(Activity activity) {
        if (!activity.getPackageName().equals(R.class.getPackage().getName())) activity.finish();
    }

    public static PrintWriter openPrintWriter(File file) {
        try {
            // Creates or truncates the file; a failure to open it returns null instead of
            // throwing.
            return new PrintWriter(file);
        } catch (IOException e) {
            return null;
        }
    }
}
