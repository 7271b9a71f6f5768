// Stand-in helper shared by the SMS modem and gateway stand-ins (BestMail, com.ralvodex.sms,
// cn.com.bmcc, org.csapi.www, com.ctcc.www): instead of a device or outside service, each sent
// message is appended as "time\tgateway\tphone\ttext" to the file named by system property
// oa.sms.outbox (default target/sms-outbox.txt), so a run can read what was sent.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsOutbox {
	public static synchronized void record(String gateway, String phone, String text) throws IOException {
		File f = new File(System.getProperty("oa.sms.outbox", "target/sms-outbox.txt"));
		if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + gateway + "\t" + phone
				+ "\t" + String.valueOf(text).replace("\r", "").replace("\n", "\\n").replace("\t", " ") + "\n";
		Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
		try {
			w.write(line);
		} finally {
			w.close();
		}
	}
}
