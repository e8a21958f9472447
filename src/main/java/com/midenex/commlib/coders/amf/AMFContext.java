package com.midenex.commlib.coders.amf;

import com.midenex.commlib.util.ClassLoaderUtil;

import flex.messaging.io.SerializationContext;
import flex.messaging.validators.ClassDeserializationValidator;

/**
 * The SerializationContext that all AMF input and output share.
 */
public class AMFContext {

	/**
	 * Every AMF decode uses this one context, so the validator set below applies to all AMF input.
	 */
	public static final SerializationContext context = new SerializationContext();

	static {
		// Like every other decoder here, AMF input creates again the class that the data names, if
		// it is a mapped class.
		ClassDeserializationValidator validator = new ClassDeserializationValidator() {
			@Override
			public boolean validateCreation(Class<?> c) {
				// A mapped class is let through here; any other class still goes to the library's
				// own check.
				return ClassLoaderUtil.isMapped(c) || super.validateCreation(c);
			}
		};
		context.setDeserializationValidator(validator);
	}

	private AMFContext() {
	}

}
