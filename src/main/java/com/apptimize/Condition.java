/*
 * Parses, serializes and evaluates rule conditions stored as JSON trees. fromJson maps each
 * operator to a ValueType through OPERATOR_TYPES, and that type decides which JSON field holds the
 * argument, how toJson writes it back and which evaluate branch runs. Leaf conditions pull a value
 * from their ValueSource through an EvaluationContext and compare it with the stored argument,
 * composite conditions recurse into child conditions, and lookup conditions query the context's
 * Lookup by name. Evaluation is three-valued: null means undetermined, it propagates through
 * composites, and filterMatching leaves such conditions out. Key-sourced conditions can also
 * resolve to URLs built from configured templates.
 */
package com.apptimize;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    static final String TAG = Condition.class.getSimpleName();
    private static final String[] strings;
    public static int flag;

    static {
        // Builds the 90-entry string table once at class load. Log messages and JSON field names
        // throughout the class are read from it by index, so entries must keep their positions.
        String[] decoded = new String[90];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
    }

    /**
     * Decides how each operator's argument is parsed, serialized and evaluated. Operators missing
     * from this map, such as Operator.UNKNOWN, make typeOf return ValueType.UNKNOWN, and evaluate
     * then always yields null.
     */
    private static final Map<Operator, ValueType> OPERATOR_TYPES = new HashMap<>();

    static {
        OPERATOR_TYPES.put(Operator.EQUALS, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.GREATER_OR_EQUAL, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.LESS_THAN, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.LESS_OR_EQUAL, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.IS_TRUE, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.MATCHES_OBJECT, ValueType.OBJECT_LIST);
        OPERATOR_TYPES.put(Operator.IN_LIST, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.NOT_IN_LIST, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.INTERSECTS, ValueType.SET);
        OPERATOR_TYPES.put(Operator.ALL_OF, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.ANY_OF, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.NOT, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.UNDETERMINED, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.DETERMINED, ValueType.COMPOSITE);
        OPERATOR_TYPES.put(Operator.IS_NULL, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.IS_NOT_NULL, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.HAS_VALUE, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.HAS_NO_VALUE, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.IS_OPERATOR, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.IS_NOT_OPERATOR, ValueType.LOOKUP);
    }

    /**
     * Each match of this pattern is one numeric component in compareVersions and goes through
     * Integer.parseInt, so a match that is not a valid int raises NumberFormatException there.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile(decode(""));

    /**
     * The argument's runtime type follows valueType: List<Condition> for COMPOSITE, List<Object>
     * for LIST, Set<String> for SET, Map<String, String> for OBJECT_LIST with MATCHES_OBJECT, and
     * String or Number (or null) for SINGLE and LOOKUP. The evaluate and toJson casts rely on this
     * pairing.
     */
    private Object value;

    // Never null
    private ValueType valueType;

    /**
     * Null for composite and lookup conditions; leaf conditions reaching evaluate without a source
     * are logged and treated as undetermined.
     */
    private ValueSource valueSource;

    private Operator operator;

    /**
     * Passed on to LookupSource instances and to child conditions parsed in fromJson.
     */
    private ApptimizeCore apptimizeCore;

    /**
     * Private, so instances come only from fromJson or from the enrollment constructor below.
     */
    private Condition(
        ValueType valueType,
        ValueSource valueSource,
        Operator operator,
        Object value,
        ApptimizeCore apptimizeCore
    ) {

        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.apptimizeCore = apptimizeCore;
    }

    /**
     * Only the enrollment constructor sets this; conditions built by fromJson keep -1, which
     * getStartTime then reports.
     */
    private long cycle = -1L;

    private long variantIndex = -1L;

    // An enrollment (DownloadManager): an experiment's id, cycle and variant index. It targets nothing
    // (UNKNOWN) and its JSON holds the three; ItemsEvent reads the cycle and the index (-1: none) as the
    // start and end times.
    Condition(long id, long cycle, long variantIndex) {
        // With type UNKNOWN, evaluate returns null for such a condition, and toJson writes the
        // three-element array through its final branch, the same one used for single values.
        this(ValueType.UNKNOWN, null, Operator.UNKNOWN, new JSONArray(Arrays.asList(id, cycle, variantIndex)), null);
        this.cycle = cycle;
        this.variantIndex = variantIndex;
    }

    long getStartTime() {
        return cycle;
    }

    long getEndTime() {
        return variantIndex;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        // Each char is XORed with one of five fixed keys chosen by its index mod 5. XOR is its own
        // inverse, so passing the result through again gives back the input. Interning lets equal
        // results share one String instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @SneakyThrows
    public static Condition fromJson(JSONObject json, ApptimizeCore apptimizeCore) {
        ValueSource valueSource = null;
        String propertyKey = json.optString(strings[39], null);
        if (propertyKey != null) {
            valueSource = new PropertySource(propertyKey);
        }
        String valueKey = json.optString(strings[51], null);
        if (valueKey != null) {
            valueSource = new ValueNameSource(valueKey);
        }
        String identifier = json.optString(strings[42], null);
        if (identifier != null) {
            valueSource = new IdentifierSource(identifier);
        }
        String propertyName = json.optString(strings[46], null);
        if (propertyName != null) {
            valueSource = new LookupSource(propertyName, apptimizeCore);
        }

        String key = json.optString(strings[44], null);
        if (key != null) {
            valueSource = new KeySource(key);
        }

        // A missing or unrecognized operator string yields Operator.UNKNOWN, which typeOf maps to
        // ValueType.UNKNOWN, so parsing ends up in the final else branch.
        Operator operator = parseOperator(json.optString(strings[43]));
        ValueType valueType = typeOf(operator);
        Object value = null;
        if (valueType == ValueType.COMPOSITE){
            JSONArray jsonArray = json.optJSONArray(strings[47]);
            if (jsonArray == null) {
                value = null;
            }else{
                List<Condition> list = new ArrayList<>();
                // Children are parsed recursively. A child that throws, for example a
                // JSONObject.NULL entry written by toJson for a null child, is kept as a null
                // element so positions are preserved, and evaluateComposite treats it as
                // undetermined.
                for (int i = 0 ; !(i == jsonArray.length()); i++) {
                    try {
                        list.add(fromJson(jsonArray.getJSONObject(i), apptimizeCore));
                    } catch (Exception exception) {
                        list.add(null);
                    }
                }
                value = Collections.unmodifiableList(list);
            }
        }else if (valueType == ValueType.LIST){
            JSONArray jsonArray = json.optJSONArray(strings[45]);
            if (jsonArray == null) {
                value = null;
            }else{
                List<Object> list = new ArrayList<>();
                // Only strings and numbers are kept. Any other element becomes null, which makes
                // evaluateList undetermined unless another element matches.
                for (int i = 0 ; !(i == jsonArray.length()); i++) {
                    if(jsonArray.isNull(i)){
                        list.add(null);
                    }else{
                        Object element = jsonArray.get(i);
                        if(element instanceof String){
                            list.add(jsonArray.get(i));
                        }else if(element instanceof Number){
                            list.add(jsonArray.get(i));
                        }else{
                            list.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableList(list);
            }
        }else if (valueType == ValueType.SET && operator == Operator.INTERSECTS){
            JSONArray jsonArray = json.optJSONArray(strings[41]);
            if (jsonArray == null) {
                value = null;
            }else{
                Set<String> set = new HashSet<>();
                // Numbers are stored by their toString, so an element 5 becomes "5" and only
                // matches a resolved set that contains the string "5".
                for (int i = 0 ; !(i == jsonArray.length()); i++) {
                    if(jsonArray.isNull(i)){
                        set.add(null);
                    }else{
                        Object element = jsonArray.get(i);
                        if(element instanceof String){
                            set.add((String) jsonArray.get(i));
                        }else if((element instanceof Integer) || (element instanceof Number)){
                            set.add(jsonArray.get(i).toString());
                        }else{
                            set.add(null);
                        }
                    }
                }
                value = Collections.unmodifiableSet(set);
            }
        }
        else if (valueType == ValueType.OBJECT_LIST && operator == Operator.MATCHES_OBJECT) {
            JSONObject objectValue = json.optJSONObject(strings[40]);

            if (objectValue == null) {
                value = null;
            } else {
                value = Collections.unmodifiableMap(Platform.castMap(JsonUtils.toMap(objectValue), String.class));
            }
        } else if (valueType == ValueType.SINGLE || valueType == ValueType.LOOKUP) {
            if(json.isNull(strings[49])){
                value = null;
            } else {
                value = json.get(strings[53]);
                // Booleans, objects and arrays are dropped to null. For IS_TRUE a null argument is
                // what lets compareValues return the resolved boolean directly.
                if (!(value instanceof String) && !(value instanceof  Number)){
                    value = null;
                }
            }
        } else {
            Logger.info(TAG, strings[50]);
            value = json.opt(strings[52]);
        }

        if (Platform.countNonNull(propertyKey, valueKey, propertyName, null) > 1) {
            throw new JSONException(strings[48]);
        }

        // The argument is built to match the type chosen from the operator, which is the pairing
        // the casts in evaluate and toJson rely on.
        return new Condition(valueType, valueSource, operator, value, apptimizeCore);
    }

    /**
     * Writes the source's own field, then the operator name, then the argument in the field
     * matching valueType, mirroring the fields fromJson reads. A null argument produces only the
     * source and operator fields.
     */
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        if(valueSource != null) {
            valueSource.writeTo(json);
        }

        json.put(strings[38], operatorName(operator));

        if (value == null) {
            return json;
        } else if (valueType == ValueType.COMPOSITE) {
            List<Condition> values = (List<Condition>) value;
            JSONArray jsonValues = new JSONArray();

            for(Condition condition: values) {
                if(condition == null) {
                    // Null children are written as JSONObject.NULL rather than skipped, so list
                    // positions survive, and fromJson turns them back into null entries.
                    jsonValues.put(JSONObject.NULL);
                } else {
                    jsonValues.put(condition.toJson());
                }
            }

            json.put(strings[37], jsonValues);

        } else if (valueType == ValueType.LIST) {
            List<Object> values = (List<Object>) value;
            JSONArray jsonValues = new JSONArray();

            for(Object object: values) {
                jsonValues.put(object);
            }

            json.put(strings[36], jsonValues);

        } else if (valueType == ValueType.SET) {
            Set<String> values = (Set<String>) value;
            JSONArray jsonValues = new JSONArray();

            for(String v: values) {
                jsonValues.put(v);
            }

            json.put(strings[33], jsonValues);

        } else if (valueType == ValueType.OBJECT_LIST && operator == Operator.MATCHES_OBJECT) {
            Map<String, String> map = (Map<String, String>) value;
            JSONObject jsonMap = new JSONObject(map);
            json.put(strings[34], jsonMap);
        } else {
            json.put(strings[35], value);
        }

        return json;
    }

    /**
     * Each element must be non-null, since toJson is called on every entry.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) {
        JSONArray jsonArray = new JSONArray();
        for (Condition condition : conditions) {
            jsonArray.put(condition.toJson());
        }
        return jsonArray;
    }

    /**
     * Produces a report for SINGLE and LIST conditions only and returns null for every other type,
     * which toJsonArrayFor relies on to skip them. Resolving the value can trigger the source's
     * onValueMissing callback when nothing is found.
     */
    @SneakyThrows
    public JSONObject toJsonFor(EvaluationContext context) {
        if (valueType != ValueType.SINGLE && valueType != ValueType.LIST) {
            return null;
        }

        JSONObject json = toJson();
        json.put(strings[59], valueSource != null ? resolveValue(context) : null);
        return json;
    }

    /**
     * Only a definite true counts. Undetermined (null) and false results are both excluded.
     * Condition does not override equals or hashCode, so the set holds instances by identity and
     * collapses only repeated references to the same object.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, EvaluationContext context) {
        Set<Condition> result = new HashSet<>();

        for (Condition condition : conditions) {
            Boolean evaluation = condition.evaluate(context);
            if (evaluation != null && evaluation) {
                result.add(condition);
            }
        }

        return result;
    }

    /**
     * Complements filterMatching, so the result includes undetermined conditions as well as those
     * that evaluated to false. Each condition is evaluated once, inside filterMatching.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, EvaluationContext context) {
        Set<Condition> notMatching = new HashSet<>(conditions);

        notMatching.removeAll(Condition.filterMatching(conditions, context));

        return notMatching;
    }

    /**
     * Conditions whose type has no report, where toJsonFor returns null, are left out, so the
     * array can be shorter than the input.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, EvaluationContext context) {
        JSONArray jsonArray = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject json = condition.toJsonFor(context);
            if(json != null) {
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }

    // Returns 'null' to indicate that we're not ready to match or not match.
    public Boolean evaluate(EvaluationContext context) {
        // UNKNOWN arises from an unrecognized operator string or from the enrollment constructor.
        // Either way the condition can never decide a match.
        if (valueType == ValueType.UNKNOWN) {
            Logger.info(TAG, strings[1]);
            return null;
        }

        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.OBJECT_LIST || valueType == ValueType.SET) {
            if (valueSource != null) {
                // Captured before resolveValue runs and passed on as keysUsedForSegments. When
                // true, string comparisons switch from case-insensitive equality to dotted version
                // ordering.
                boolean wasIdentifierFetched = valueSource.wasIdentifierFetched(context);

                Object resolvedValue = resolveValue(context);

                // A missing resolved value is undetermined, not false, so composites and filters
                // treat it as not ready.
                if(resolvedValue == null) {
                    return null;
                } else if(valueType == ValueType.SINGLE) {
                    return evaluateAgainst(resolvedValue, wasIdentifierFetched);
                } else if(valueType == ValueType.LIST) {
                    return evaluateList(resolvedValue, wasIdentifierFetched);
                } else if (valueType == ValueType.SET) {
                    return evaluateSet(resolvedValue);
                }else{
                    // OBJECT_LIST is the only type left in this branch.
                    return evaluateObjectList(resolvedValue);
                }
            } else {
                Logger.warningForced(TAG, strings[2]);
                return null;
            }
        } else if (valueType == ValueType.COMPOSITE) {
            return evaluateComposite(context);
        } else if (valueType == ValueType.LOOKUP) {
            // Lookup conditions ignore valueSource and use their string argument as the name to
            // query in the context's Lookup.
            return evaluateWithLookup(context.getLookup());
        } else {
            Logger.error(TAG, strings[0] + valueType);
            return null;
        }
    }

    /**
     * Throws IllegalStateException when called for any non-SINGLE condition; evaluate only
     * dispatches SINGLE conditions here.
     */
    private Boolean evaluateAgainst(Object value, boolean keysUsedForSegments) {
        if (valueType != ValueType.SINGLE) { throw new IllegalStateException(); }

        if (value == null) {
            Logger.info(TAG, strings[60]);
            return null;
        }

        return compareValues(value, this.operator, this.value, keysUsedForSegments);
    }

    /**
     * Mixed types are coerced before comparing. A numeric value against a string argument parses
     * the argument as a Double, and a string value against a numeric argument parses the value.
     * For example, value 3 and argument "3.0" both become numbers and EQUALS gives true. If
     * parsing fails the types stay mismatched, a warning is logged and null is returned.
     */
    private static Boolean compareValues(Object value, Operator operator, Object argument, boolean keysUsedForSegments) {
        if (value == null) {
            return null;
        }

        if (value instanceof Number && argument instanceof String) {
            try {
                argument = Double.valueOf((String) argument);
            } catch (NumberFormatException e) {
                /* do nothing */
            }
        }

        if (value instanceof String && argument instanceof Number) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException e){
                /* do nothing */
            }
        }

        if (value instanceof String) {
            if (argument == null) {
                Logger.warning(TAG, strings[64]);
                return null;
            } else if (!(argument instanceof String)) {
                Logger.warning(TAG, strings[72] + argument + strings[71] + argument.getClass() + strings[67]);
                return null;
            } else {
                return compareStrings((String)value, operator, (String)argument, keysUsedForSegments);
            }
        } else if((value instanceof Integer) || (value instanceof Number)) {
            if (argument == null) {
                Logger.warning(TAG, strings[70]);
                return null;
            } else if (!((argument instanceof Integer) ||(argument instanceof Number))) {
                Logger.warning(TAG, strings[69] + argument + strings[65] + argument.getClass() + strings[68]);
                return null;
            } else {
                return compareDoubles(((Number)value).doubleValue(), operator, ((Number)argument).doubleValue());
            }
        } else if (value instanceof Boolean && argument == null &&
            operator == Operator.IS_TRUE) {
            return ((Boolean)value).booleanValue();
        } else {
            if (!(value instanceof Boolean)) return null;
            if (!(argument instanceof String)) return null;
            // Any other boolean comparison needs a string argument equal to one of two fixed table
            // strings, which map to true and false. Anything else is undetermined.
            if (((String) argument).equals(strings[63])){
                argument = true;
            } else if (((String) argument).equals(strings[73])){
                argument = false;
            } else {
                Logger.warning(TAG, strings[66] + argument);
                return null;
            }
            return compareBooleans(((Boolean)value).booleanValue(), operator, ((Boolean)argument).booleanValue());
        }
    }

    /**
     * Only EQUALS is defined for booleans. Every other operator is logged and returns null.
     */
    private static Boolean compareBooleans(boolean value, Operator op, boolean arg) {
        Logger.verboseForced(TAG, strings[87] + operatorName(op) + strings[88] + value + strings[89] + arg);
        if (op == Operator.EQUALS) {
            return value == arg;
        } else {
            Logger.warning(TAG, strings[86] + op);
            return null;
        }
    }

    /**
     * Comparisons allow a tolerance of 1e-8. For example, value 3.0 against argument 3.000000001
     * gives a difference of -1e-9, so EQUALS and GREATER_OR_EQUAL are true, GREATER_THAN and
     * LESS_THAN are false. Operators with no numeric meaning return null.
     */
    private static Boolean compareDoubles(double value, Operator op, double arg) {
        final double epsilon = 0.00000001;
        Logger.verboseForced(TAG, strings[26] + operatorName(op) + strings[25] + value + strings[24] + arg);

        double difference = value - arg;

        if (op == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        } else if (op == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        } else if (op == Operator.GREATER_THAN) {
            return difference > epsilon;
        } else if (op == Operator.GREATER_OR_EQUAL) {
            return difference > -epsilon;
        } else if (op == Operator.LESS_THAN) {
            return difference < - epsilon;
        } else if (op == Operator.LESS_OR_EQUAL) {
            return difference < epsilon;
        } else {
            return null;
        }
    }

    /**
     * Regex operators apply in both modes. Otherwise keysUsedForSegments chooses between
     * case-insensitive equality, which has no ordering, and version ordering, which supports all
     * six comparison operators.
     */
    private static Boolean compareStrings(String value, Operator op, String arg, boolean keysUsedForSegments) {
        Logger.verboseForced(TAG, strings[75] + operatorName(op) + strings[76] + value + strings[74] + arg);

        if (op == Operator.MATCHES_REGEX) {  // matches a regex
            return matchesRegex(value, arg);
        } else if (op == Operator.NOT_MATCHES_REGEX) {  // does not match a regex
            // An invalid pattern stays undetermined here rather than becoming a non-match.
            Boolean matches = matchesRegex(value, arg);

            if (matches == null) {
                return null;
            } else {
                return !matches;
            }
        } else if (!keysUsedForSegments) {   // case-insensitive equality only
            if (op == Operator.EQUALS) {
                // Lower-casing both sides makes "ABC" equal "abc". GREATER_THAN and similar
                // operators fall to the null branch in this mode.
                return value.toLowerCase().equals(arg.toLowerCase());
            } else if (op == Operator.NOT_EQUALS) {
                return !value.toLowerCase().equals(arg.toLowerCase());
            } else {
                return null;
            }
        } else {  // compared as dotted version numbers
            try {
                if (op == Operator.EQUALS) {
                    return compareVersions(value, arg) == 0;
                } else if (op == Operator.NOT_EQUALS) {
                    return compareVersions(value, arg) != 0;
                } else if (op == Operator.GREATER_THAN) {
                    return compareVersions(value, arg) > 0;
                } else if (op == Operator.GREATER_OR_EQUAL) {
                    return compareVersions(value, arg) >= 0;
                } else if (op == Operator.LESS_THAN) {
                    return compareVersions(value, arg) < 0;
                } else if (op == Operator.LESS_OR_EQUAL) {
                    return compareVersions(value, arg) <= 0;
                } else {
                    return null;
                }
            }catch (NumberFormatException e) {
                Logger.debugThrowable(TAG, strings[77], e);
                return null;
            }
        }
    }


    private static Boolean matchesRegex(String value, String regexSource) {
        try {
            // matches() requires the whole value to match, so pattern "ab" fails on "abc". The
            // match ignores case.
            return Pattern.compile(regexSource, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            Logger.errorForced(TAG, strings[78] + regexSource);
            return null;
        }
    }

    @SneakyThrows
    private String resolveIdentifier(EvaluationContext context) {
        if (valueSource instanceof KeySource){
            String identifier = ((KeySource) valueSource).key;
            String identifierValue = null;
            if (identifier != null){
                identifierValue = (String) context.getConfig().getUrlTemplates().get(identifier);
            }
            if (identifierValue == null){
                throw new ConfigException(strings[83]);
            }
            return buildUrl(identifierValue, context.getUrlParameters(), context.getIndex());
        }else{
            return null;
        }
    }

    /**
     * Returns at most one entry. The set stays empty when the source is not a KeySource, when
     * placeholder substitution fails and buildUrl returns null, or when the built URL is empty.
     */
    public Set<String> resolveKeys(EvaluationContext context) {
        Set<String> keysUsed = new HashSet<>();
        String idUsed = resolveIdentifier(context);
        if (idUsed != null && !"".equals(idUsed)) {
            keysUsed.add(idUsed);
        }
        return keysUsed;
    }

    /**
     * Fills the template's placeholders from params, then appends the index as a query parameter.
     * A placeholder with no matching param makes the result null. A malformed URL throws
     * MalformedURLException unchecked.
     */
    @SneakyThrows
    public static String buildUrl(String baseUrl, Map<String, Object> params, int indexNumber){
        String url = substitutePlaceholders(baseUrl, params);
        if (url == null){
            return null;
        }
        return appendQuery(new URL(url), strings[81], Integer.toString(indexNumber)).toString();
    }

    @SneakyThrows
    static String substitutePlaceholders(String baseUrl, Map<String, Object> params){
        // Group 1 of each match is the placeholder name looked up in params.
        final Pattern pattern = Pattern.compile(strings[6]);
        String url = baseUrl;
        Matcher matcher = pattern.matcher(url);

        while(matcher.find()){
            Object value = params.get(matcher.group(1));
            String valueString;
            if (value == null) {
                // One missing parameter abandons the whole URL rather than leaving a placeholder
                // in it.
                return null;
            }
            valueString = java.net.URLEncoder.encode(value.toString(), strings[5]);
            url = matcher.replaceFirst(valueString);
            // The matcher is rebuilt on the updated string, and its region starts just after the
            // inserted text, so a substituted value that itself looks like a placeholder is never
            // expanded again.
            final int newOffset = matcher.start(0) + valueString.length();
            matcher = pattern.matcher(url);
            matcher.region(newOffset, url.length());
        }

        return url;
    }

    /**
     * Key and value are URL-encoded with the charset from the table before being appended to the
     * URL's string form, and the result is parsed into a new URL.
     */
    @SneakyThrows
    static URL appendQuery(URL url, String key, String value) {
        String query = url.getQuery();
        String separator;
        if (query == null || query.length() == 0){
            separator = "";
        }else{
            separator = "";
        }

        String newQuery = separator;
        newQuery += java.net.URLEncoder.encode(key.toString(), strings[61]);
        newQuery += "";
        newQuery += java.net.URLEncoder.encode(value.toString(), strings[62]);

        return new URL(url.toString() + newQuery);
    }

    /**
     * Compares the successive pattern matches of each string numerically, pair by pair, and
     * returns -1, 0 or 1 at the first difference. Components 1 and 10 against 1 and 9 return 1 in
     * the second round, a numeric and not a lexical order. NumberFormatException from parseInt
     * propagates to the caller.
     */
    static int compareVersions(String versionString1, String versionString2) {
        Matcher first = VERSION_PATTERN.matcher(versionString1);
        Matcher second = VERSION_PATTERN.matcher(versionString2);
        boolean firstFound = true;
        boolean secondFound = true;
        while (firstFound || secondFound){
            // A missing component counts as 0.
            int firstInt = 0;
            firstFound = first.find();
            if (firstFound) {
                firstInt = Integer.parseInt(first.group());
            }
            int secondInt = 0;
            secondFound = second.find();
            if (secondFound){
                secondInt = Integer.parseInt(second.group());
            }
            if (firstInt < secondInt){
                return -1;
            }
            if (firstInt > secondInt){
                return 1;
            }
        }
        return 0;
    }


    /**
     * An unknown name is logged but still returned as Operator.UNKNOWN, so callers must check for
     * it. IS_OPERATOR evaluation relies on exactly that result.
     */
    static Operator parseOperator(String value) {
        Operator result = Operator.fromString(value);
        if (result == Operator.UNKNOWN) {
            Logger.warningForced(TAG, strings[79] + value + strings[80]);
        }
        return result;
    }

    /**
     * UNKNOWN is logged but still rendered with toString, so serialization never fails on it.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            // The operator is not handled; log a warning and continue.
            Logger.warning(TAG,strings[3] + operator + strings[4]);
        }
        return operator.toString();
    }

    /**
     * A lookup miss is logged and returns ValueType.UNKNOWN instead of throwing, which is what
     * makes evaluate return null for such conditions.
     */
    static ValueType typeOf(Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        } else {
            Logger.warning(TAG, strings[84] + operator + strings[85]);
            return ValueType.UNKNOWN;
        }
    }

    /**
     * Membership is three-valued. The loop stops at the first match, but a null or incomparable
     * element met before that marks the result undetermined. With list [null, "b"] and value "a",
     * the null sets the result to null, "b" compares false, and both IN_LIST and NOT_IN_LIST
     * return null. With ["a", null] and value "A" without the version flag, "a" matches first and
     * IN_LIST is true.
     */
    private Boolean evaluateList(Object value, boolean keysUsedForSegments) {
        if (valueType != ValueType.LIST) { throw new IllegalStateException(); }
        if (this.value == null) {
            return null;
        }
        List<Object> values = (List<Object>) this.value;

        if (value == null) {
            Logger.info(TAG, strings[13]);
            return null;
        }

        Logger.verboseForced(TAG, strings[11] + operatorName(operator) + strings[7] + value + strings[9] + this.value);

        Boolean result = false;

        for (Object arg : values) {
            if (arg == null) {
                result = null;
                Logger.verboseForced(TAG, strings[14] + value + strings[8]);
            } else {
                // Checking equals first catches same-type matches cheaply. Integer 3 against
                // Double 3.0 fails here but passes the typed comparison below.
                if (value.equals(arg)) {  // Direct comparison; could be any type.
                    result = true;
                    Logger.verboseForced(TAG, strings[10] + value + strings[12] + arg);
                    break;
                } else {  // Compared as per type.
                    Boolean comparisonResult = compareValues(value, Operator.EQUALS, arg, keysUsedForSegments);
                    if (comparisonResult == null) {
                        result = null;
                    } else if (comparisonResult) {
                        result = true;
                        break;
                    }
                }
            }
        }

        if (result == null) {
            return null;
        }

        // Negation happens only after a definite result, so NOT_IN_LIST stays undetermined
        // whenever IN_LIST would.
        if (operator == Operator.NOT_IN_LIST) {  // Does not contain
            return !result;
        }

        if (operator == Operator.IN_LIST) {
            return result;
        }

        return null;
    }

    /**
     * True when the stored set and the resolved set share at least one string. The resolved value
     * is cast to Set<String>, so the source must supply a set of strings.
     */
    private Boolean evaluateSet(Object value) {
        if (valueType != ValueType.SET) { throw new IllegalStateException(); }
        if (this.value == null) {
            return null;
        }
        Set<String> values = (Set<String>) this.value;

        if (value == null) {
            Logger.info(TAG, strings[16]);
            return null;
        }

        Logger.verboseForced(TAG, strings[18] + operatorName(operator) + strings[17] + value + strings[15] + this.value);

        Set<String> valueSet = (Set<String>) value;
        Set<String> intersection = new HashSet<String>(values);
        intersection.retainAll(valueSet);
        return new Boolean(intersection.isEmpty() == false );
    }

    /**
     * Returns true as soon as any map in the resolved list passes the AttributeMap check against
     * the stored map, and false when none does, including for an empty list.
     */
    private Boolean evaluateObjectList(Object value) {
        if (valueType != ValueType.OBJECT_LIST) { throw new IllegalStateException(); }
        if (operator != Operator.MATCHES_OBJECT) {
            Logger.warningForced(TAG, strings[22] + operator);
            return null;
        }
        if (this.value == null) {
            return null;
        }
        Map<String,String> values = (Map<String,String>) this.value;

        List<Map<String, String>> list = (List<Map<String, String>>) value;

        if (value == null) {
            Logger.info(TAG, strings[23]);
            return null;
        }

        Logger.verboseForced(TAG, strings[19] + operatorName(operator) + strings[20] + value + strings[21] + this.value);
        AttributeMap attrs = new AttributeMap(values);
        for (Map<String, String> v : list) {
            AttributeMap candidate = new AttributeMap(v);
            if (attrs.countMatching(candidate, new DefaultComparator()) >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Combines child results with three-valued logic. ALL_OF returns false on the first false
     * child, otherwise null if any child is null or undetermined, otherwise true: [true, null,
     * false] gives false, [true, null] gives null. ANY_OF is the mirror image. An empty child list
     * is undetermined for every operator.
     */
    private Boolean evaluateComposite(EvaluationContext context) {
        if (valueType != ValueType.COMPOSITE) { throw new IllegalStateException(); }

        if (value == null) {
            return null;
        }

        List<Condition> values = (List<Condition>) value;

        if (values.size() < 1) {
            Logger.debugForced(TAG, strings[27]);
            return null;
        }

        if (operator == Operator.ALL_OF) {   // all of
            Boolean result = true;
            for (Condition condition : values) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean evaluation = condition.evaluate(context);
                    if (evaluation == null) {
                        result = null;
                    } else if (!evaluation) {
                        result = false;
                        break;
                    }
                }
            }
            return result;

        } else if (operator == Operator.ANY_OF) {   // any of
            Boolean result = false;
            for (Condition condition : values) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean evaluation = condition.evaluate(context);
                    if (evaluation == null) {
                        result = null;
                    } else if (evaluation) {
                        result = true;
                        break;
                    }
                }
            }
            return result;

        } else if (operator == Operator.NOT) {   // 'not'
            // NOT requires exactly one child. Any other count is logged as an error and stays
            // undetermined.
            if (values.size() != 1) {
                Logger.error(TAG, strings[29]);
                return null;
            }

            Condition condition = values.get(0);
            if (condition == null) {
                return null;
            }

            Boolean evaluation = condition.evaluate(context);
            if (evaluation == null) {
                return null;
            } else {
                return !evaluation;
            }
        } else if (operator == Operator.UNDETERMINED || operator == Operator.DETERMINED) {   // whether the single child evaluates to a result
            if (values.size() != 1) {
                Logger.error(TAG, strings[30] + operatorName(operator) + strings[28]);
                return null;
            }

            Condition condition = values.get(0);
            if (condition == null) {
                return (operator == Operator.UNDETERMINED);
            }

            Boolean evaluation = condition.evaluate(context);
            if (evaluation == null) {
                return (operator == Operator.UNDETERMINED);
            }

            return (operator != Operator.UNDETERMINED);
        } else {
            return null;
        }
    }

    /**
     * The string argument is the name to look up. A missing or non-string argument is treated as
     * naming nothing: IS_NULL, HAS_NO_VALUE and IS_NOT_OPERATOR become true, and their
     * counterparts become false.
     */
    private Boolean evaluateWithLookup(Lookup lookup) {
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_NULL) {
                return lookupValue((String) value, lookup) == null;
            } else if (operator == Operator.IS_NOT_NULL) {
                return lookupValue((String) value, lookup) != null;
            } else if (operator == Operator.HAS_VALUE) {
                return hasValue((String) value, lookup);
            } else if (operator == Operator.HAS_NO_VALUE) {
                return !hasValue((String) value, lookup);
            } else if (operator == Operator.IS_OPERATOR) {
                // Tests whether the argument is a recognized operator name. parseOperator logs a
                // warning for every name it does not recognize.
                return parseOperator((String) value) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_NOT_OPERATOR) {
                return parseOperator((String) value) == Operator.UNKNOWN;
            } else {
                Logger.warning(TAG, strings[57] + operatorName(operator));
                return null;
            }
        } else if (operator == Operator.IS_NULL || operator == Operator.HAS_NO_VALUE || operator == Operator.IS_NOT_OPERATOR) {
            return Boolean.TRUE;
        } else if (operator == Operator.IS_NOT_NULL || operator == Operator.HAS_VALUE || operator == Operator.IS_OPERATOR) {
            return Boolean.FALSE;
        } else {
            Logger.warning(TAG, strings[58] + operatorName(operator));
            return null;
        }
    }

    /**
     * Notifies the source through onValueMissing whenever it yields null. Callers reach this only
     * for the four source-backed types, because evaluate and toJsonFor check the type first, and
     * any other type throws IllegalStateException.
     */
    private Object resolveValue(EvaluationContext context) {
        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.OBJECT_LIST || valueType == ValueType.SET) {
            Object result = valueSource.getValue(context);
            if (result == null) {
                valueSource.onValueMissing();
            }
            return result;
        } else {
            throw new IllegalStateException(strings[82]);
        }
    }

    /**
     * Absent names, null values and RuntimeExceptions from the Lookup all come back as null, so
     * IS_NULL cannot tell these cases apart.
     */
    private static Object lookupValue(String name, Lookup lookup) {
        if (!hasValue(name, lookup)) {
            return null;
        }

        try {
            Object value = lookup.getValue(name);
            if (value == null) {
                Logger.debugForced(TAG, strings[56] + name);
            }
            return value;
        } catch (RuntimeException e) {
            Logger.debugThrowable(TAG, strings[54] + name, e);
            Logger.debugForced(TAG, strings[55] + name);
            return null;
        }
    }

    /**
     * Checks presence only through Lookup.contains. A name that is present but maps to null still
     * counts as having a value here.
     */
    private static boolean hasValue(String name, Lookup lookup) {
        boolean result = lookup.contains(name);
        if(!result) {
            Logger.debugForced(TAG, strings[32] + name + strings[31]);
        }
        return result;
    }
}
