/*
 * Holds one name/value pair of a distinguished name. A name that equals the dotted identifier of
 * an entry in the numbers table is replaced by that entry's short name. A value starting with '#'
 * is hex-decoded after its first five characters.
 */
package com.hr.cert;

import java.io.Serializable;

import org.bouncycastle.util.encoders.Hex;

public class NameItem implements Serializable{
	String name;
	String value;
	public NameItem(String name, String value) {
		if( name.equals("CN") ){
			Hex.encode(value.getBytes());
		}
		int i;
		byte[] str = (byte[])null;
		// numbers[0] is still null while the static block builds it through this constructor,
		// which is why the lookup skips null entries.
		for(i = 0; i < numbers.length; i ++ ){
			if( numbers[i] == null )
				continue;
			if( numbers[i].getValue().equals(name) ){
				this.name = numbers[i].getName();
				break;
			}
		}
		if( i >= numbers.length ){
			this.name = name;
		}

		// An empty value has no first byte, so this line throws ArrayIndexOutOfBoundsException.
		if( value.getBytes()[0] == '#' ){
			str = Hex.decode( value.substring(5, value.length()) );
			this.value = new String( str );
		}
		else{
			this.value = value;
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	static NameItem[] numbers = new NameItem[1];
	static {
		numbers[0] = new NameItem("E", "1.2.840.113549.1.9.1");
	}
}
