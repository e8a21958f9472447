package com.midenex.commlib.coders.amf;

import flex.messaging.io.SerializationContext;
import flex.messaging.validators.ClassDeserializationValidator;

/**
 * The SerializationContext that all AMF input and output share.
 */
public class AMFContext {

	public static final SerializationContext context = new SerializationContext();

	static {
		// Like every other decoder here, AMF input creates again the class that the data names.
		ClassDeserializationValidator validator = new ClassDeserializationValidator();
		validator.addAllowClassPattern(".*");
		context.setDeserializationValidator(validator);
	}

	private AMFContext() {
	}

}
