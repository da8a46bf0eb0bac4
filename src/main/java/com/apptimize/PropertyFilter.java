/*
 * Acts as the SDK's central object: it holds the download manager, the command dispatcher, the
 * service locator, the app context, two components and the startup Properties, and routes public
 * calls to them. Test code runs by reflection: runTestByName looks up a TestDescriptor, and
 * runTestMethod picks and invokes a no-argument variant method, falling back to baseline() when
 * that cannot be done. getVariable checks a downloaded experiment value against a variable's type
 * and subtype before returning it. Attribute changes go to the manager first, then notify the
 * dispatcher. Static helpers validate the Properties and read settings from them, using lookup
 * tables built once at class load.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyFilter {
    /**
     * Message and key constants, read by index throughout the class; every entry is filled in the
     * static block before any method can run.
     */
    private static final String[] strings;
    // All string constants are stored encoded and decoded once when the class loads.
    static {
        // The array size must stay at least one above the highest index used anywhere in the
        // class; otherwise class loading fails with an ArrayIndexOutOfBoundsException.
        strings = new String[71];
        strings[0] = decodeString(toDecodedChars(""));
        strings[1] = decodeString(toDecodedChars(""));
        strings[2] = decodeString(toDecodedChars(""));
        strings[3] = decodeString(toDecodedChars(""));
        strings[4] = decodeString(toDecodedChars(""));
        strings[5] = decodeString(toDecodedChars(""));
        strings[6] = decodeString(toDecodedChars(""));
        strings[7] = decodeString(toDecodedChars(""));
        strings[8] = decodeString(toDecodedChars(""));
        strings[9] = decodeString(toDecodedChars(""));
        strings[10] = decodeString(toDecodedChars(""));
        strings[11] = decodeString(toDecodedChars(""));
        strings[12] = decodeString(toDecodedChars(""));
        strings[13] = decodeString(toDecodedChars(""));
        strings[14] = decodeString(toDecodedChars(""));
        strings[15] = decodeString(toDecodedChars(""));
        strings[16] = decodeString(toDecodedChars(""));
        strings[17] = decodeString(toDecodedChars(""));
        strings[18] = decodeString(toDecodedChars(""));
        strings[19] = decodeString(toDecodedChars(""));
        strings[20] = decodeString(toDecodedChars(""));
        strings[21] = decodeString(toDecodedChars(""));
        strings[22] = decodeString(toDecodedChars(""));
        strings[23] = decodeString(toDecodedChars(""));
        strings[24] = decodeString(toDecodedChars(""));
        strings[25] = decodeString(toDecodedChars(""));
        strings[26] = decodeString(toDecodedChars(""));
        strings[27] = decodeString(toDecodedChars(""));
        strings[28] = decodeString(toDecodedChars(""));
        strings[29] = decodeString(toDecodedChars(""));
        strings[30] = decodeString(toDecodedChars(""));
        strings[31] = decodeString(toDecodedChars(""));
        strings[32] = decodeString(toDecodedChars(""));
        strings[33] = decodeString(toDecodedChars(""));
        strings[34] = decodeString(toDecodedChars(""));
        strings[35] = decodeString(toDecodedChars(""));
        strings[36] = decodeString(toDecodedChars(""));
        strings[37] = decodeString(toDecodedChars(""));
        strings[38] = decodeString(toDecodedChars(""));
        strings[39] = decodeString(toDecodedChars(""));
        strings[40] = decodeString(toDecodedChars(""));
        strings[41] = decodeString(toDecodedChars(""));
        strings[42] = decodeString(toDecodedChars(""));
        strings[43] = decodeString(toDecodedChars(""));
        strings[44] = decodeString(toDecodedChars(""));
        strings[45] = decodeString(toDecodedChars(""));
        strings[46] = decodeString(toDecodedChars(""));
        strings[47] = decodeString(toDecodedChars(""));
        strings[48] = decodeString(toDecodedChars(""));
        strings[49] = decodeString(toDecodedChars(""));
        strings[50] = decodeString(toDecodedChars(""));
        strings[51] = decodeString(toDecodedChars(""));
        strings[52] = decodeString(toDecodedChars(""));
        strings[53] = decodeString(toDecodedChars(""));
        strings[54] = decodeString(toDecodedChars(""));
        strings[55] = decodeString(toDecodedChars(""));
        strings[56] = decodeString(toDecodedChars(""));
        strings[57] = decodeString(toDecodedChars(""));
        strings[58] = decodeString(toDecodedChars(""));
        strings[59] = decodeString(toDecodedChars(""));
        strings[60] = decodeString(toDecodedChars(""));
        strings[61] = decodeString(toDecodedChars(""));
        strings[62] = decodeString(toDecodedChars(""));
        strings[63] = decodeString(toDecodedChars(""));
        strings[64] = decodeString(toDecodedChars(""));
        strings[65] = decodeString(toDecodedChars(""));
        strings[66] = decodeString(toDecodedChars(""));
        strings[67] = decodeString(toDecodedChars(""));
        strings[68] = decodeString(toDecodedChars(""));
        strings[69] = decodeString(toDecodedChars(""));
        strings[70] = decodeString(toDecodedChars(""));
        // TAG and the lookup tables below are assigned here rather than at their declarations, so
        // they are ready before any static method is called.
        TAG = PropertyFilter.class.getSimpleName();
        defaultValue = decodeString(toDecodedChars(""));
        // Whitelist for validateAndTrimProperties, built from ten add calls; a repeated constant
        // would simply make the set smaller.
        final Set<String> allowed = new HashSet<String>();
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        allowed.add(decodeString(toDecodedChars("")));
        // Wrapped as unmodifiable, so later code that tries to change it fails instead of silently
        // widening the accepted keys.
        allowedKeys = Collections.unmodifiableSet(allowed);
        // Maps each accepted raw value of one property to the value getNameSetting returns;
        // lookupMappedProperty rejects raw values missing from it.
        final Map<String, String> map = new HashMap<String, String>();
        map.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        nameMap = Collections.unmodifiableMap(map);
        // Same role as nameMap, but used by getEnvironmentSetting.
        final Map<String, String> map2 = new HashMap<String, String>();
        map2.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map2.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map2.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        map2.put(decodeString(toDecodedChars("")), decodeString(toDecodedChars("")));
        valueMap = Collections.unmodifiableMap(map2);
    }
    /**
     * Changes only one-character inputs: their single char is XORed with 0x4E here, and
     * decodeString then XORs it again with its index-0 key. Empty and longer inputs pass through
     * untouched. The array comes from toCharArray, a fresh copy, so editing it in place leaves the
     * source string alone.
     */
    private static char[] toDecodedChars(final String string) {
        char[] decodedChars = string.toCharArray();
        if (decodedChars.length < 2) {
            if (decodedChars.length != 0) {
                decodedChars[0] ^= 0x4E;
            }
        }
        return decodedChars;
    }
    // XORs every character with a repeating five-value key.
    private static String decodeString(final char[] decodedChars) {
        char[] chars = decodedChars;
        for (int charIndex = 0; charIndex < chars.length; ++charIndex) {
            int key;
            switch (charIndex % 5) {
                case 0: {
                    key = 98;
                    break;
                }
                case 1: {
                    key = 17;
                    break;
                }
                case 2: {
                    key = 68;
                    break;
                }
                case 3: {
                    key = 60;
                    break;
                }
                default: {
                    key = 78;
                    break;
                }
            }
            chars[charIndex] = (char)(chars[charIndex] ^ key);
        }
        // Interning returns the canonical instance, so equal constants share one object.
        return new String(chars).intern();
    }
    private final Properties properties;
    private final ComponentHolder primaryComponent;
    private final ComponentHolder secondaryComponent;
    private final ApptimizeOptions options;
    /**
     * Package-visible and immutable after class load; the only change allowed is editing the
     * static block.
     */
    static final Set<String> allowedKeys;
    static final Map<String, String> nameMap;
    static final Map<String, String> valueMap;
    private final ServiceLocator serviceLocator;
    private final CommandDispatcher configStore;
    private final DownloadManager experiments;
    private static final String TAG;
    public static String defaultValue;
    private final Context appContext;
    private final String appKey;
    
    /**
     * Stores every collaborator as given and starts nothing; initialize() must be called
     * separately to start the components. When ServiceLocator.flag is nonzero, construction also
     * flips the global Logger.enabled switch, so building two instances flips it back.
     */
    public PropertyFilter(final DownloadManager downloadManager, final CommandDispatcher commandDispatcher, final ServiceLocator serviceLocator, final Context appContext, final String appKey, final ComponentHolder primaryComponent, final ComponentHolder secondaryComponent, final ApptimizeOptions options, final Properties properties) {
        final int flag = ServiceLocator.flag;
        this.experiments = downloadManager;
        this.configStore = commandDispatcher;
        this.serviceLocator = serviceLocator;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryComponent = primaryComponent;
        this.secondaryComponent = secondaryComponent;
        this.options = options;
        this.properties = properties;
        if (flag != 0) {
            final boolean enabled = !Logger.enabled;
            Logger.enabled = enabled;
        }
    }
    
    /**
     * Finds and invokes a public no-argument method on the test object. The name comes from the
     * descriptor, or from constant 40 when there is none. A missing method, a method that declares
     * checked exceptions, or an access failure falls back to baseline() and returns null. A
     * RuntimeException thrown by the variant, or raised anywhere during the run (including from
     * baseline() itself), is logged and returned rather than thrown.
     */
    public static RuntimeException runTestMethod(final ApptimizeTest apptimizeTest, final TestDescriptor testDescriptor, final String testName, final DownloadManager downloadManager) {
        final int flag = ServiceLocator.flag;
        String methodName = PropertyFilter.strings[40];
        try {
            if (testDescriptor != null) {
                methodName = testDescriptor.getMethodName();
            }
            Method method = null;
            try {
                // getMethod sees only public methods, inherited ones included, so a private or
                // package-private variant counts as missing.
                method = apptimizeTest.getClass().getMethod(methodName, (Class<?>[])new Class[0]);
            }
            catch (NoSuchMethodException ex) {
                String loggedName = methodName;
                String alternativeName = null;
                // One retry with a rewritten name: if the name contains one constant, another
                // constant is replaced. In the first branch the log keeps the original name; in
                // the second it reports the rewritten one.
                if (methodName.contains(PropertyFilter.strings[27])) {
                    alternativeName = methodName.replace(PropertyFilter.strings[49], PropertyFilter.strings[35]);
                }
                else if (methodName.contains(PropertyFilter.strings[39])) {
                    alternativeName = methodName.replace(PropertyFilter.strings[42], PropertyFilter.strings[34]);
                    loggedName = alternativeName;
                }
                if (alternativeName != null) {
                    try {
                        method = apptimizeTest.getClass().getMethod(alternativeName, (Class<?>[])new Class[0]);
                        methodName = alternativeName;
                    }
                    catch (NoSuchMethodException alternativeMissing) {
                        method = null;
                    }
                }
                // Also reached when the rewritten name is missing too, because the retry's catch
                // resets method to null.
                if (method == null) {
                    Logger.errorForced(PropertyFilter.TAG, PropertyFilter.strings[33] + loggedName + PropertyFilter.strings[38] + testName + PropertyFilter.strings[32]);
                    // methodName is reassigned before baseline() so that, if baseline() throws,
                    // the outer catch logs this name instead of the method that was not found.
                    methodName = PropertyFilter.strings[46];
                    apptimizeTest.baseline();
                    return null;
                }
            }
            // With no descriptor (the default-name path), nothing is logged and no participation
            // is recorded below.
            if (testDescriptor != null) {
                Logger.infoForced(PropertyFilter.TAG, PropertyFilter.strings[28] + testName + PropertyFilter.strings[24] + methodName + PropertyFilter.strings[51]);
            }
            // Any declared exception that is not a RuntimeException rejects the method; a declared
            // Error is rejected too, since Error is not a RuntimeException subclass. When
            // ServiceLocator.flag is nonzero, the loop stops after the first declared type.
            final Class<?>[] exceptionTypes = method.getExceptionTypes();
            for (int length = exceptionTypes.length, j = 0; j < length; ++j) {
                final Class<?> clazz = exceptionTypes[j];
                if (!RuntimeException.class.isAssignableFrom(clazz)) {
                    Logger.errorForced(PropertyFilter.TAG, PropertyFilter.strings[50] + methodName + PropertyFilter.strings[23] + testName + PropertyFilter.strings[25]);
                    methodName = PropertyFilter.strings[21];
                    apptimizeTest.baseline();
                    return null;
                }
                if (flag != 0) {
                    break;
                }
            }
            // Participation is recorded only after the method is found and checked, and before it
            // runs, so a variant that later throws still counts as shown.
            if (testDescriptor != null && downloadManager != null) {
                downloadManager.recordParticipation(JsonAction.buildKey(PropertyFilter.strings[26], null, testName));
            }
            try {
                method.invoke(apptimizeTest, new Object[0]);
            }
            catch (IllegalAccessException e) {
                Logger.errorForcedThrowable(PropertyFilter.TAG, PropertyFilter.strings[43] + methodName + PropertyFilter.strings[41] + testName + PropertyFilter.strings[30], e);
                methodName = PropertyFilter.strings[29];
                apptimizeTest.baseline();
            }
            catch (InvocationTargetException e) {
                // Only unchecked causes reach the caller. A checked cause or an Error is logged,
                // and the method returns null without running baseline().
                if (e.getCause() instanceof RuntimeException) {
                    Logger.errorForcedThrowable(PropertyFilter.TAG, PropertyFilter.strings[31] + methodName + PropertyFilter.strings[45] + testName + PropertyFilter.strings[22], e);
                    return (RuntimeException)e.getCause();
                }
                Logger.errorForcedThrowable(PropertyFilter.TAG, PropertyFilter.strings[47] + methodName + PropertyFilter.strings[44] + testName + PropertyFilter.strings[36], e);
            }
            return null;
        }
        catch (RuntimeException e) {
            Logger.errorForcedThrowable(PropertyFilter.TAG, PropertyFilter.strings[37] + methodName + PropertyFilter.strings[48] + testName + PropertyFilter.strings[20], e);
            return e;
        }
    }
    
    /**
     * Looks up the test under a key built from constant 0 and the test name, then delegates to
     * runTestMethod. A missing or non-descriptor value leaves testDescriptor null, so the default
     * method runs and no participation is recorded.
     */
    public RuntimeException runTestByName(final String testName, final ApptimizeTest apptimizeTest) {
        TestDescriptor testDescriptor = null;
        try {
            final ExperimentValue value = this.experiments.getValue(JsonAction.buildKey(PropertyFilter.strings[0], null, testName));
            lookup: {
                // When ServiceLocator.flag is zero, a null value exits the block after the debug
                // log. When it is nonzero, the null value fails the instanceof test and also
                // reaches the info log.
                if (value == null) {
                    Logger.debugForced(PropertyFilter.TAG, PropertyFilter.strings[5] + testName + PropertyFilter.strings[3]);
                    if (ServiceLocator.flag == 0) {
                        break lookup;
                    }
                }
                if (value instanceof TestDescriptor) {
                    testDescriptor = (TestDescriptor)value;
                    break lookup;
                }
                Logger.infoForced(PropertyFilter.TAG, PropertyFilter.strings[2] + testName + PropertyFilter.strings[4]);
            }
        }
        catch (Exception e) {
            Logger.warningThrowable(PropertyFilter.TAG, PropertyFilter.strings[1], e);
            try {
                apptimizeTest.baseline();
                return null;
            }
            catch (RuntimeException baselineFailure) {
                return baselineFailure;
            }
        }
        return runTestMethod(apptimizeTest, testDescriptor, testName, this.experiments);
    }
    
    public DownloadManager getExperiments() {
        return this.experiments;
    }
    
    public CommandDispatcher getConfigStore() {
        return this.configStore;
    }
    
    public EngineData getEngineData() {
        return this.serviceLocator.getEngineData();
    }
    
    /**
     * Passes its argument straight to the manager's track call; nothing else happens here.
     */
    public void setUserId(final String eventName) {
        this.experiments.track(eventName);
    }
    
    /**
     * Forwards to trackMetricValue, while setDoubleProperty below forwards to trackMetric.
     */
    public void setDoubleAttribute(final String name, final double value) {
        this.experiments.trackMetricValue(name, value);
    }
    
    public void setDoubleProperty(final String name, final double value) {
        this.experiments.trackMetric(name, value);
    }
    
    public void trackEventWithData(final String eventName, final Config config, final Map<String, Object> attributes) {
        // The attributes are copied into a new HashMap, so later changes by the caller do not
        // reach the manager; a null map causes a NullPointerException here.
        this.experiments.trackEventWithType(eventName, config, new HashMap<String, Object>(attributes));
    }
    
    /**
     * Returns the variable's default whenever there is no value, the types differ, or a required
     * subtype is missing or different. Each of the last three cases also records an
     * INVALID_VARIABLE metric. Only when every check passes is participation recorded.
     */
    public <T> T getVariable(final ApptimizeVar<T> apptimizeVar) {
        final Object fallbackValue = VariableAccessor.getDefaultValue(apptimizeVar);
        final String name = VariableAccessor.getName(apptimizeVar);
        final ExperimentValue value = this.experiments.getValue(name);
        try {
            if (value == null) {
                Logger.debugForced(PropertyFilter.TAG, PropertyFilter.strings[68] + JsonAction.displayName(name) + PropertyFilter.strings[62]);
                return (T)fallbackValue;
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
        try {
            if (!value.getType().equals(VariableAccessor.getType(apptimizeVar))) {
                Logger.errorForced(PropertyFilter.TAG, PropertyFilter.strings[69] + JsonAction.displayName(name) + PropertyFilter.strings[66] + value.getType() + PropertyFilter.strings[67]);
                this.serviceLocator.getMetrics().record(EventType.INVALID_VARIABLE);
                return (T)fallbackValue;
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        final String subtype = VariableAccessor.getSubtype(apptimizeVar);
        // Subtypes exist only on string values, so a variable with a subtype needs a
        // StringExperimentValue. A null actualSubtype fails the equals test and yields the
        // fallback.
        if (subtype != null) {
            if (!(value instanceof StringExperimentValue)) {
                Logger.errorForced(PropertyFilter.TAG, PropertyFilter.strings[61] + JsonAction.displayName(name) + PropertyFilter.strings[65]);
                this.serviceLocator.getMetrics().record(EventType.INVALID_VARIABLE);
                return (T)fallbackValue;
            }
            final String actualSubtype = ((StringExperimentValue)value).getSubtype();
            try {
                if (!subtype.equals(actualSubtype)) {
                    Logger.errorForced(PropertyFilter.TAG, PropertyFilter.strings[63] + JsonAction.displayName(name) + PropertyFilter.strings[64] + actualSubtype + PropertyFilter.strings[70]);
                    this.serviceLocator.getMetrics().record(EventType.INVALID_VARIABLE);
                    return (T)fallbackValue;
                }
            }
            catch (RuntimeException e) {
                throw e;
            }
        }
        // Recorded before usesDefault is checked, so a value that defers to the default still
        // counts as participation even though the fallback is returned.
        this.experiments.recordParticipation(name);
        final boolean usesDefault = value.usesDefault();
        Object result = fallbackValue;
        // When ServiceLocator.flag is nonzero, the downloaded value is returned even if it asks
        // for the default.
        if (!usesDefault || ServiceLocator.flag != 0) {
            result = value.getValue();
        }
        // String concatenation turns a null result into the text "null" instead of throwing.
        Logger.infoForced(PropertyFilter.TAG, PropertyFilter.strings[60] + JsonAction.displayName(name) + PropertyFilter.strings[59] + result + "");
        return (T)result;
    }
    
    public void setAttributeValue(final String name, final Object value) {
        this.experiments.setAttribute(name, value);
        // The dispatcher is told only after the manager holds the new value, so whatever it
        // triggers sees the update. A null dispatcher skips the notification. The next three
        // setters follow the same order.
        final CommandDispatcher configStore = this.getConfigStore();
        try {
            if (configStore != null) {
                configStore.onAttributesChanged();
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public void setScopedAttribute(final AttributeScope attributeScope, final String name, final Object value) {
        this.experiments.setAttributeWithType(attributeScope, name, value);
        final CommandDispatcher configStore = this.getConfigStore();
        try {
            if (configStore != null) {
                configStore.onAttributesChanged();
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public void setScopedAttributes(final AttributeScope attributeScope, final Map<String, Object> attributes) {
        this.experiments.updateAttributes(attributeScope, attributes);
        final CommandDispatcher configStore = this.getConfigStore();
        try {
            if (configStore != null) {
                configStore.onAttributesChanged();
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public void clearScopedAttributes(final AttributeScope attributeScope) {
        this.experiments.removeAttribute(attributeScope);
        final CommandDispatcher configStore = this.getConfigStore();
        try {
            if (configStore != null) {
                configStore.onAttributesChanged();
            }
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public Map<String, Object> getScopedAttributes(final AttributeScope attributeScope) {
        return this.experiments.getAttributesForType(attributeScope);
    }
    
    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.experiments.getTestInfos();
    }
    
    public Map<Long, Map<String, Object>> getExperimentHistory() {
        return this.experiments.getExperimentData();
    }
    
    /**
     * The key is stored on the device through the app context before the manager's user id is set;
     * if storing throws, the manager is left unchanged.
     */
    public void setUserKey(final String userKey) {
        DeviceChecks.setStoredValue(this.appContext, userKey);
        this.experiments.setUserId(userKey);
    }
    
    public String getUserId() {
        return this.experiments.getUserId();
    }
    
    /**
     * Returns the manager's getAppKey result, not the appKey field passed to the constructor.
     */
    public String getUserKey() {
        return this.experiments.getAppKey();
    }
    
    public void addExperimentRunListener(final Apptimize.OnExperimentRunListener runListener) {
        this.experiments.setRunListener(runListener);
    }
    
    public void addExperimentsListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experiments.addProcessedListener(onExperimentsProcessedListener);
    }
    
    public void removeExperimentsListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experiments.removeProcessedListener(onExperimentsProcessedListener);
    }
    
    /**
     * Rejects the whole Properties object with an SdkException at the first key that is outside
     * allowedKeys or whose getProperty is null (for example, a non-String value). Accepted values
     * are trimmed in place, so "  abc " becomes "abc". When ServiceLocator.flag is nonzero, only
     * the first enumerated key is checked.
     */
    public static void validateAndTrimProperties(final Properties properties) {
        final int flag = ServiceLocator.flag;
        final Enumeration<?> enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
            final String key = (String)enumeration.nextElement();
            final String property = properties.getProperty(key);
            if (property == null || !PropertyFilter.allowedKeys.contains(key)) {
                throw new SdkException(PropertyFilter.strings[14] + key);
            }
            properties.setProperty(key, property.trim());
            if (flag != 0) {
                break;
            }
        }
    }
    
    /**
     * The presence check and the read use separate constants, 12 and 13. Only when the first key
     * is absent does the mapped lookup through nameMap apply.
     */
    public static String getNameSetting(final Properties properties) {
        if (properties.containsKey(PropertyFilter.strings[12])) {
            return properties.getProperty(PropertyFilter.strings[13]);
        }
        return lookupMappedProperty(properties, PropertyFilter.strings[11], PropertyFilter.nameMap);
    }
    
    /**
     * Returns null when neither key is set; a set but unknown mapped value throws an SdkException
     * from lookupMappedProperty.
     */
    public static String getEnvironmentSetting(final Properties properties) {
        if (properties.containsKey(PropertyFilter.strings[52])) {
            return properties.getProperty(PropertyFilter.strings[53]);
        }
        return lookupMappedProperty(properties, PropertyFilter.strings[54], PropertyFilter.valueMap);
    }
    
    public static String getOverrideSetting(final Properties properties) {
        if (properties.containsKey(PropertyFilter.strings[7])) {
            return properties.getProperty(PropertyFilter.strings[6]);
        }
        return null;
    }
    
    /**
     * Returns null when the key is absent. Otherwise the raw value must be a key of map, and the
     * mapped value is returned. An unmatched value, including a null returned for a non-String
     * entry, throws an SdkException naming the key and the value.
     */
    private static String lookupMappedProperty(final Properties properties, final String key, final Map<String, String> map) {
        if (properties.containsKey(key)) {
            final String property = properties.getProperty(key);
            if (map.containsKey(property)) {
                return map.get(property);
            }
            throw new SdkException(PropertyFilter.strings[57] + key + PropertyFilter.strings[56] + property);
        }
        else {
            return null;
        }
    }
    
    /**
     * Gives an interval only when an environment setting resolves; otherwise it returns null even
     * if the interval key is set. The environment check can itself throw an SdkException.
     */
    public static Long getRefreshInterval(final Properties properties) {
        if (getEnvironmentSetting(properties) == null) {
            return null;
        }
        final String property = properties.getProperty(PropertyFilter.strings[19]);
        if (property != null) {
            try {
                final Long value = Long.parseLong(property);
                if (value == null) {
                    return null;
                }
                Long n;
                // Values below 3000 are raised with a warning: "1500" and "-1" both yield 3000,
                // while "5000" stays 5000.
                if (value < 3000L) {
                    Logger.warningForced(PropertyFilter.TAG, PropertyFilter.strings[18]);
                    n = 3000L;
                }
                else {
                    n = value;
                }
                return n;
            }
            catch (NumberFormatException ex) {
                throw new SdkException(PropertyFilter.strings[17]);
            }
        }
        return null;
    }
    
    /**
     * Same rules as getRefreshInterval (environment required, 3000 minimum, SdkException on bad
     * text), but it reads constant 10.
     */
    public static Long getSyncInterval(final Properties properties) {
        if (getEnvironmentSetting(properties) == null) {
            return null;
        }
        final String property = properties.getProperty(PropertyFilter.strings[10]);
        if (property != null) {
            try {
                final Long value = Long.parseLong(property);
                if (value == null) {
                    return null;
                }
                Long n;
                if (value < 3000L) {
                    Logger.warningForced(PropertyFilter.TAG, PropertyFilter.strings[9]);
                    n = 3000L;
                }
                else {
                    n = value;
                }
                return n;
            }
            catch (NumberFormatException ex) {
                throw new SdkException(PropertyFilter.strings[8]);
            }
        }
        return null;
    }
    
    /**
     * Three states: null when the key is absent, true only for "true" in any letter case, and
     * false for any other text.
     */
    public static Boolean getOptionalBoolean(final Properties properties) {
        final String property = properties.getProperty(PropertyFilter.strings[55]);
        try {
            if (property != null) {
                return Boolean.valueOf(property);
            }
            return null;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static String getStringSetting(final Properties properties) {
        return properties.getProperty(PropertyFilter.strings[15]);
    }
    
    /**
     * Unlike getOptionalBoolean, an absent key yields false.
     */
    public static boolean isEnabledFlag(final Properties properties) {
        final String property = properties.getProperty(PropertyFilter.strings[16]);
        try {
            if (property != null) {
                return Boolean.valueOf(property);
            }
            return false;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public static boolean isLoggingEnabled(final Properties properties) {
        final String property = properties.getProperty(PropertyFilter.strings[58]);
        try {
            if (property != null) {
                return Boolean.valueOf(property);
            }
            return false;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    public void initialize() {
        initializeComponents(this.primaryComponent, this.secondaryComponent, this.appContext, this.serviceLocator);
    }
    
    /**
     * Order of work: start both components, initialize the ProcessSync singleton with the context,
     * clean up old files, and then initialize UserIdentity.
     */
    public static void initializeComponents(final ComponentHolder primaryComponent, final ComponentHolder secondaryComponent, final Context context, final ServiceLocator serviceLocator) {
        startComponents(primaryComponent, secondaryComponent);
        ProcessSync.getInstance().init(context);
        SdkCore.cleanupOldFiles(context, serviceLocator);
        UserIdentity.init(ContextHelper.from(context));
    }
    
    /**
     * The primary component starts first; if it throws, the secondary one is not started.
     */
    public static void startComponents(final ComponentHolder primaryComponent, final ComponentHolder secondaryComponent) {
        primaryComponent.getComponent().start();
        secondaryComponent.getComponent().start();
    }
    
    public Context getAppContext() {
        return this.appContext;
    }
    
    public String getAppKey() {
        return this.appKey;
    }
    
    public ApptimizeOptions getOptions() {
        return this.options;
    }
    
    public Properties getProperties() {
        return this.properties;
    }
    
    /**
     * The dispatcher may be null, just as the attribute setters allow, so only the manager is shut
     * down unconditionally.
     */
    public void shutdown() {
        this.experiments.shutdownManager();
        if (this.configStore != null) {
            this.configStore.shutdown();
        }
    }
    
    /**
     * Always passes a fresh descriptor naming the variant. The method name therefore comes from
     * that descriptor, and participation is recorded whenever the manager is non-null, unlike the
     * descriptor-less path of runTestByName.
     */
    public RuntimeException runTestWithVariant(final ApptimizeTest apptimizeTest, final String testName, final String variantName) {
        return runTestMethod(apptimizeTest, new TestDescriptor(testName, variantName, false, null, null), testName, this.experiments);
    }
}
