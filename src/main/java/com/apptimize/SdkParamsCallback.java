/*
 * Visitor that merges the parameters of each SdkParameters node it visits into the shared builder
 * and returns true for that node.
 */
package com.apptimize;

class SdkParamsCallback extends NodeVisitor {
	final SdkParamsBuilder builder;
	final SdkParamsManager manager;

	SdkParamsCallback(SdkParamsManager manager, SdkParamsBuilder builder) {
		boolean toggled = SdkParamsManager.toggled;
		this.manager = manager;
		this.builder = builder;
		if (Logger.toggled) {
			SdkParamsManager.toggled = !toggled;
		}
	}

	@Override
	public boolean visitSdkParameters(SdkParameters results) {
		boolean toggled = SdkParamsManager.toggled;
		builder.merge(results.getParameters());
		if (toggled) {
			Logger.toggled = !Logger.toggled;
		}
		return true;
	}
}
