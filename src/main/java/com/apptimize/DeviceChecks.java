/*
 * Gathers device, process and package facts for the SDK and gates setup steps on them. A
 * class-load static block decodes the STRINGS table, which every later method indexes for
 * preference keys, log messages, JSON keys and ABI patterns, so each index must keep its meaning.
 * Stored values go through the ProcessSync singleton, while isDebuggable and getCpuAbi keep their
 * first result in static fields. createConfig builds the ConfigHolder whose hash verifyConfigHash
 * later checks, blocking on a background ConfigLoadTask.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceChecks {

    /**
     * Filled by the static block below, which runs before any static initializer that follows it
     * in the file; EXPECTED_CERT_PARTS depends on that order, and moving it above the block would
     * index a null array.
     */
    static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        // One output slot per encoded entry, so STRINGS[i] always holds the decoded form of
        // encoded[i].
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each char with one of five keys picked by its position modulo 5; for example the char
     * at index 7 uses key 9, because 7 % 5 = 2. Running it twice returns the input, and an empty
     * input gives an empty string. Interning makes equal decoded strings share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getStoredValue(Context context, final ServiceLocator domainState) {
        // Both the read and the fallback task receive the application context, not the Activity or
        // Service context the caller passed.
        context = context.getApplicationContext();
        final AtomicReference<String> result = new AtomicReference<>(null);
        // First tries the value already stored under key STRINGS[8].
        result.set(ProcessSync.getInstance().getString(context, STRINGS[8], null));
        if (result.get() == null) {
            // On a miss, ValueFetchTask gets the same reference; whatever it has set by the time
            // execute returns is what the caller gets, and null if it set nothing.
            ProcessSync.getInstance().execute(context, new ValueFetchTask(result));
        }
        return result.get();
    }

    /**
     * Plain read of key STRINGS[5], returning null when nothing is stored; unlike getStoredValue,
     * no fetch is attempted.
     */
    public static String getStoredKey(Context context) {
        return ProcessSync.getInstance().getString(context, STRINGS[5], null);
    }

    public static void setStoredValue(Context context, final String value) {
        // The write runs as a ValueStoreTask through ProcessSync instead of a direct put.
        ProcessSync.getInstance().execute(context, new ValueStoreTask(value));
    }

    public static boolean isMainThread() {
        // True only when the calling thread's Looper is the main Looper; a worker thread without a
        // Looper gets null from myLooper and so false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Null means not computed yet; once set, it holds true or false for the life of the class, and
     * isDebuggable's synchronized modifier guards it.
     */
    private static Boolean debuggableCache = null;

    /**
     * @return Whether the APK is debuggable or signed with the expected certificate. Cached after the first call.
     */
    public static synchronized boolean isDebuggable(final Context context, final ServiceLocator serviceLocator) {
        // Only the first call's context and locator matter; later calls return the cached answer,
        // false included, whatever arguments they pass.
        if (debuggableCache == null) {
            debuggableCache = isSignedWithAppCert(context, serviceLocator);
        }
        return debuggableCache;
    }

    public static final String TAG = DeviceChecks.class.getSimpleName();

    /**
     * Returns true at once for an APK flagged debuggable. Otherwise it checks each signing
     * certificate and returns true for the first whose subject name contains every part in
     * EXPECTED_CERT_PARTS. A missing package or an unavailable certificate factory returns false.
     * A certificate that fails to parse is logged and skipped, and the loop moves on to the next
     * signature.
     */
    private static boolean isSignedWithAppCert(Context context, final ServiceLocator serviceLocator) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        final PackageInfo PACKAGE_INFO;
        // GET_SIGNATURES is required for PACKAGE_INFO.signatures to be filled in.
        try {
            PACKAGE_INFO = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugThrowable(TAG, STRINGS[32], e);
            return false;
        }

        final CertificateFactory CERT_FACTORY;
        try {
            CERT_FACTORY = CertificateFactory.getInstance(STRINGS[29]);
        } catch (CertificateException ce) {
            Logger.debugThrowable(TAG, STRINGS[31], ce);
            return false;
        }

        for (final Signature signature : PACKAGE_INFO.signatures) {
            try {
                final X509Certificate cert = (X509Certificate) CERT_FACTORY
                        .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

                // Putting the subject name pieces in a set makes the containment check ignore
                // order and duplicates.
                final HashSet<String> NAME_SET = new HashSet<String>(Arrays
                        .asList(cert.getSubjectX500Principal().getName().split("")));

                if (NAME_SET.containsAll(EXPECTED_CERT_PARTS)) {
                    return true;
                }
                /**
                 * For a debuggable APK, report the certificate.
                 */
                if (0 != (PACKAGE_INFO.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    // A null locator skips the report, but the loop still goes on to the remaining
                    // signatures.
                    if (serviceLocator != null) {
                        serviceLocator.getReporter().report(EventType.CERTIFICATE, new CertificateHolder(cert));
                    }
                }
            } catch (final CertificateException ce) {
                Logger.warningThrowable(TAG, STRINGS[30], ce);
            }
        }
        // Reached when no signature matched, including when the signatures array is empty.
        return false;
    }

    /**
     * @return Either user-specified device name, or a default device name
     */
    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String androidId) {
        // A device name set in the options wins even when it is empty, because only null falls
        // through to the default.
        if (apptimizeOptions.getDeviceName() != null) {
            return apptimizeOptions.getDeviceName();
        } else {
            // androidId must have at least six characters or substring throws; for example model
            // Pixel with id abcdef123 gives "Pixel abcdef".
            return Build.MODEL
                    + " "
                    + androidId.substring(0, 6);
        }
    }

    /**
     * Builds a JSON object describing the device and app.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean firstLaunch) {
        // Five entries are written: two fixed string pairs, the OS release, the firstLaunch flag
        // and the version name from getAppVersionName.
        final JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(STRINGS[24], STRINGS[22]);
            deviceInfo.put(STRINGS[19], STRINGS[20]);
            deviceInfo.put(STRINGS[23], Build.VERSION.RELEASE);
            deviceInfo.put(STRINGS[21], firstLaunch);
            deviceInfo.put(STRINGS[18], getAppVersionName(context));
        } catch (JSONException e) {
            // Any JSONException is rethrown unchanged but unchecked through sneakyThrow; the throw
            // keyword tells the compiler this path ends.
            throw DeviceChecks.<RuntimeException>sneakyThrow(e);
        }
        return deviceInfo;
    }

    /**
     * Null until getCpuAbi first runs; after that the first computed value is returned on every
     * call.
     */
    private static String cpuAbiCache = null;

    /**
     * @return The preferred ABI of the CPU.
     */
    public static String getCpuAbi() {
        if (cpuAbiCache != null) {
            return cpuAbiCache;
        }

        // Build.SUPPORTED_ABIS exists only from API 21, so older devices use the single
        // Build.CPU_ABI; index 0 of the list is the most preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbiCache = Build.CPU_ABI;
        } else {
            cpuAbiCache = Build.SUPPORTED_ABIS[0]; // for API 21
        }

        return cpuAbiCache;
    }

    /**
     * Whether the CPU ABI has the checked prefix, is not the excluded value and
     * does not match {@link #isAbiMatchOrPrefixed()}.
     */
    public static boolean isPrefixedAbiExcludingVariants() {
        // The checks run in order: prefix missing, the excluded exact value, then
        // isAbiMatchOrPrefixed. The result is true only when the prefix matches and neither later
        // check does.
        final String armAbi = getCpuAbi();
        if (!armAbi.startsWith(STRINGS[6])) {
            return false;
        } else if (armAbi.equals(STRINGS[7])) {
            return false;
        } else if (isAbiMatchOrPrefixed()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether the CPU ABI equals one value or starts with another.
     */
    public static boolean isAbiMatchOrPrefixed() {
        final String abi = getCpuAbi();
        // equals and startsWith are case-sensitive, as are endsWith and equals in the two methods
        // below.
        return abi.equals(STRINGS[0]) || abi.startsWith(STRINGS[1]);
    }

    /**
     * Whether the CPU ABI ends with the checked suffix.
     */
    public static boolean isAbiWithSuffix() {
        return getCpuAbi().endsWith(STRINGS[12]);
    }

    /**
     * Whether the CPU ABI equals the checked value.
     */
    public static boolean isAbiExactMatch() {
        return getCpuAbi().equals(STRINGS[26]);
    }

    /**
     * Creates a config holder; on API 14 and above it is passed to ConfigFactory.
     */
    public static ConfigHolder createConfig(final Context context) {
        // The hash starts empty, so below API 14, where loadConfig is skipped, verifyConfigHash
        // sees fewer than 12 characters and returns false unless its stored flag short-circuits.
        ConfigHolder config = new ConfigHolder();
        config.hash = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The holder returned by loadConfig replaces the one built here.
            config = ConfigFactory.loadConfig(context, config);
        }
        return config;
    }

    /**
     * Verify the config has the expected hash
     */
    public static boolean verifyConfigHash(final Context context, final String expectedHash,
                                           final ConfigHolder config, final ConfigFetcher configFetcher, final ServiceLocator serviceLocator) {
        // A true stored flag under STRINGS[14] returns true at once and skips both the hash check
        // and the load.
        if (ProcessSync.getInstance().getBoolean(context, STRINGS[14], false)) {
            Logger.debug(TAG, STRINGS[15]);
            return true;
        }
        // For example, an actual hash of 0123456789abcdef gives the prefix 0123456789ab, so an
        // expected hash of xy0123456789ab passes and 0123456789abxy fails.
        final String actualHash = config.hash;
        // The expected hash must end with the first 12 characters of the config's hash.
        if (actualHash.length() < 12 || !expectedHash.endsWith(actualHash.substring(0, 12))) {
            return false;
        }
        final AtomicBoolean callbackRan = new AtomicBoolean(false);
        // ConfigLoadTask runs on the shared pool and receives callbackRan; the outcome below
        // depends only on whether that flag is true once the task is done.
        final Future<?> result = ThreadPools.executor.submit(new ConfigLoadTask(actualHash, configFetcher, context, serviceLocator, callbackRan));
        try {
            // Blocks the calling thread until the task completes; the value from get is ignored,
            // and the call only waits and surfaces failures.
            result.get();
        } catch (InterruptedException e) {
            // Restores the interrupt status before wrapping, so code further up the stack can
            // still see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // A failure inside the task surfaces as a RuntimeException rather than a false return.
            throw new RuntimeException(e);
        }
        if (callbackRan.get()) {
            // Success is recorded in ProcessSync under STRINGS[13] before returning true.
            ProcessSync.getInstance().putBoolean(context, STRINGS[13], true);
            return true;
        }
        Logger.error(TAG, STRINGS[16] + actualHash);
        return false;
    }


    /**
     * Returns whether this is the main process for the app.
     */
    public static boolean isMainProcess(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Compares the manifest process name with the running one; when getCurrentProcessName
            // cannot find it and returns an empty string, the result is false for any non-empty
            // manifest name.
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, STRINGS[17]);
        }
        // Reached only after the package lookup failed and was logged.
        return false;
    }

    /**
     * Returns whether this application declares any activity definitions that are set to be run in a
     * separate process in the manifest.
     */
    public static boolean hasSeparateProcessActivity(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // activities is null when the manifest declares none, and that counts as no separate
            // process.
            if (packageInfo.activities == null) {
                return false;
            }
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // One activity whose process differs from the application's default process is
                // enough to return true.
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, STRINGS[25]);
            // An unreadable package is treated as if a separate-process activity exists.
            return true;
        }
    }

    /**
     * @return the name of the current process, or an empty string if it cannot be found.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(STRINGS[11]);
        // A missing service or a null process list both log a warning and return an empty string.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null) {
            Logger.warningForced(TAG, STRINGS[10]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matching on pid picks this very process's entry; an empty string is returned when no
            // entry matches.
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        Logger.warningForced(TAG, STRINGS[9]);
        return "";
    }

    /**
     * @return the name of the process for the given service, or an empty string if the service is not found.
     */
    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            // GET_SERVICES is required for packageInfo.services to be filled in.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    // The match on the declared service name is exact and case-sensitive; the
                    // first match wins, and its processName is returned as is.
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            // Logged and empty when no service matched or none are declared.
            Logger.warningForced(TAG, STRINGS[4] + serviceName + STRINGS[2]);
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorForced(TAG, STRINGS[3]);
            return "";
        }
    }


    public static String getAppVersionName(Context context) {
        String version;
        try {
            // versionName can be null when the manifest sets none, and that null is returned as
            // is; only a missing package falls back to STRINGS[27].
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorThrowable(TAG, STRINGS[28], e);
            version = STRINGS[27];
        }
        return version;
    }

    /**
     * @return e.g. "Samsung Galaxy Nexus", "HTC Evo Shift 4G"
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        // Only the first character is capitalized; for example samsung with model Galaxy Nexus
        // gives "Samsung Galaxy Nexus". An empty MANUFACTURER would make charAt throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    /**
     * @return e.g. "19" for Kitkat
     */
    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Every part must be among a certificate's subject name pieces for isSignedWithAppCert to
     * accept that certificate.
     */
    private static final Set<String> EXPECTED_CERT_PARTS = new HashSet<String>(Arrays.asList(STRINGS[34], STRINGS[35], STRINGS[33]));

    /**
     * @return Whether a class is explicitly enabled with annotation.
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        // A null activity gives false; the annotation is looked up on the activity's runtime class
        // and is seen only if it is retained at runtime.
        return activity != null &&
                activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op at runtime, so the checked exception propagates unchanged
        // while callers see T, here RuntimeException; the return type only lets callers write
        // throw before the call.
        throw (T) thrown;
    }
}
