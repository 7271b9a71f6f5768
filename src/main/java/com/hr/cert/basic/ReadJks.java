/*
 * Loads a JKS keystore from the given file and writes it back out, unchanged and under the same
 * password, to a fixed output path; main runs this on one sample file.
 */
package com.hr.cert.basic;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;

public class ReadJks {
public void read(String fileName) throws Exception{
	KeyStore ks = KeyStore.getInstance("JKS");  
	try (FileInputStream in = new FileInputStream(fileName);  
	     FileOutputStream out = new FileOutputStream("c:\\my.pfx")) {
	ks.load(in, "1".toCharArray());
	ks.store(out, "1".toCharArray());
	in.close();
	out.close();
	}
}

public static void main(String[] args) throws Exception {
	ReadJks readJks1 = new ReadJks();
	readJks1.read("C:\\cer\\truststore.jks");
}

}
