package com.midenex.commlib.coders.amf;

import com.midenex.commlib.coders.BaseDecoder;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf3Input;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads back the AMF3 that AMFEncoder writes, one char per byte.
 */
public class AMFDecoder extends BaseDecoder {

	@Override
	public Object decode(String s) {
		if (s == null) return null;

		// The class creation check reads the current thread's context.
		SerializationContext.setSerializationContext(AMFContext.context);
		Amf3Input amf3Input = new Amf3Input(AMFContext.context);
		// ISO-8859-1 turns each char back into the one byte it stands for, so the AMF bytes arrive
		// unchanged.
		amf3Input.setInputStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)));
		try {
			return amf3Input.readObject();
		} catch (ClassNotFoundException | IOException e) {
			// Unreadable or truncated input reaches the caller as IllegalArgumentException, not as
			// a checked exception.
			throw new IllegalArgumentException("Wrong AMF format!", e);
		}
	}

}
