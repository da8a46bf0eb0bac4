/*
 * Value of a code-block test: its name is the test name and its value is the method name. It
 * serializes those two under ActionParser's name and value keys.
 */
package com.apptimize;

import lombok.SneakyThrows;

import org.json.JSONObject;

// A code-block test: the test's name and the name of the variant method to run (its value).
class TestDescriptor extends JsonAction implements ExperimentValue {
    private final String testName;
    private final String methodName;
    /**
     * Fixed at construction and reported by usesDefault.
     */
    private final boolean usesDefault;

    TestDescriptor(String testName, String methodName, boolean usesDefault, Header header, Meta meta) {
        super(header, meta);
        this.testName = testName;
        this.methodName = methodName;
        this.usesDefault = usesDefault;
    }

    String getMethodName() {
        return methodName;
    }

    @Override
    public String getName() {
        return testName;
    }

    @Override
    public String getType() {
        return "test";
    }

    @Override
    public Object getValue() {
        // The same string as getMethodName, so the value of this test is the name of the method to
        // run.
        return methodName;
    }

    @Override
    public boolean usesDefault() {
        return usesDefault;
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject json) {
        json.put(ActionParser.NAME, testName);
        json.put(ActionParser.VALUE, methodName);
    }
}
