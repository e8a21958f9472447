/*
 * Writes a Number as a plist integer or real element. The tag is chosen once, in the constructor,
 * from the value's runtime class. getString then appends the value's toString between the matching
 * begin and end tags.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import java.math.BigInteger;

public class PLISTNumber implements PLISTCodable{

	private PLISTTags beginTag = null;
	private Number value;
	public PLISTNumber(Number  value){
		Class<?> valueClass = value.getClass();
		// Matching is on the exact class. A value of any other class, such as BigDecimal or
		// AtomicInteger, reaches the exception below. The value must be non-null because getClass
		// is called on it.
		if (valueClass == Integer.class || valueClass == int.class ||
				valueClass == Long.class || valueClass == long.class ||
				valueClass == BigInteger.class || valueClass == Byte.class ||
				valueClass == byte.class || valueClass == Short.class ||
				valueClass == short.class){			
			beginTag = PLISTTags.INTEGER_BEGIN;
		}else if (valueClass == Float.class || valueClass == float.class ||
				valueClass == Double.class || valueClass == double.class){
			beginTag = PLISTTags.REAL_BEGIN;
		}else{
			throw new RuntimeException("unsupported number type");
		}
		this.value = value;
	}
	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(beginTag.getValue());
		// For example, a Double 2.5 appends "2.5" between the real tags, and a Long 7 appends "7"
		// between the integer tags.
		sb.append(value);
		if (beginTag == PLISTTags.INTEGER_BEGIN)
			sb.append(PLISTTags.INTEGER_END.getValue());
		if (beginTag == PLISTTags.REAL_BEGIN){
			sb.append(PLISTTags.REAL_END.getValue());
		}
		return sb.toString();
	}

}
