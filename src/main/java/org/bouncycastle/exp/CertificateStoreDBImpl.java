/*
 * Keeps certificate records in a "Certificate" database table through a TableIndex, creating key
 * pairs and requests, producing .pfx files with CreatePfx, and keeping a revocation list file. add
 * builds the request and private key as files in the store directory and signs them at once for
 * root certificates or passed status. It then inserts the row, encodes both files into CLOB
 * columns and deletes the working files. modifyStatus and modifyCertificateInvalidDate later
 * rebuild the key pair from those columns via getCertificateKeyPair and sign again through
 * execSign. Client certificates are signed with the root .pfx located by the inner ROOTCA class.
 */
package org.bouncycastle.exp;

import com.hr.cert.basic.CRL;
import com.hr.cert.basic.CertificateRequest;
import com.hr.cert.basic.CreatePfx;
import com.hr.cert.basic.ReadCertificateRequest;
import com.hr.cert.web.CertConfig;
import com.hr.cert.web.Certificate;
import com.hr.cert.web.CertificateStore;
import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.ParserXMLOP;
import com.hr.util.TableIndex;
import com.hr.util.d;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.X509Name;

public class CertificateStoreDBImpl implements CertificateStore {
	/**
	 * Shared database access used by every method here and by the inner ROOTCA class.
	 */
	private TableIndex tableIndex = null;

	/**
	 * The given pool object goes straight to TableIndex; main passes null here.
	 */
	public CertificateStoreDBImpl(Object pool) {
		tableIndex = new TableIndex(pool);
	}

	public CertificateStoreDBImpl() {
		tableIndex = new TableIndex(ConnectionPool.getPool());
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null stays null and StringBuffer.append then writes the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 保存Certificate_DESCRIPTOR
	 * 
	 * @param certificate
	 */
	public void add(Certificate certificate) {
		// Only CertificateDBImpl instances are accepted; any other Certificate implementation
		// fails here with ClassCastException.
		CertificateDBImpl cer = (CertificateDBImpl) certificate;
		int userId = cer.getUserId();
		String userName = cer.getUserName();
		String aliasName = cer.getCertificateAlias();
		String dn = cer.getCertificateDN();
		int status = cer.getCertificateStatus();
		int certificateType = cer.getCertificateType();
		Date invalidDate = cer.getCertificateInvalidDate();
		String password = cer.getStorePassword();
		// 审核日期
		String auditDate = null;
		// The store password is kept encoded in the keyStorePrivate column; getCertificate and
		// ROOTCA reverse it with EnString.decodePwd.
		String keyStorePrivate = EnString.encodePwd(password);

		// Rejects any type other than root or client and any status other than request or pass,
		// before any file is written or any row is inserted.
		switch (certificateType) {
		case Certificate.CERTIFICATE_ROOT:
		case Certificate.CERTIFICATE_CLIENT:
			switch (status) {
			case Certificate.CERTIFICATE_STATUS_REQUEST:
			case Certificate.CERTIFICATE_STATUS_PASS:
				break;
			default:
				throw new RuntimeException("无效Certificate状态!");
			}
			break;
		default:
			throw new RuntimeException("无效Certificate类型!");
		}

		// 目录路径
		String savedir = getStoreDir().getAbsolutePath();
		// 保存的路径
		File csrFile = null;
		File privateFile = null;
		File tempkeyFile = null;
		File tempcsrFile = null;
		
		// The id from getMaxID names every working file, so id 7 gives 7.csr and 7.key; a result
		// of 1 or less is replaced by 1 after sysInfo is called.
		int cerId = tableIndex.getMaxID("Certificate");
		if(cerId<=1){
			tableIndex.sysInfo("Certificate", "2");
			cerId=1;
		}
		// 文件名
		String csrName = new StringBuffer().append(cerId).append(".csr")
				.toString();
		// 文件名
		String keyName = new StringBuffer().append(cerId).append(".key")
				.toString();
		// 文件名
		String pfxName = new StringBuffer().append(cerId).append("_").append(
				certificateType).append(".pfx").toString();
		// The serial is generated up front so that the same value goes into the row and, when
		// signing happens now, into the signed certificate; for a request that is signed later,
		// modifyStatus reads it back from the row.
		String serialNumber = CreatePfx.generateX509SerialNumber().toString();

		try {
			CertificateRequest certificateRequest = new CertificateRequest(dn,
					savedir);
			// The request and the private key are written as files under savedir; the existence
			// check below depends on these two saves.
			certificateRequest.buildCertificationRequest();
			certificateRequest.saveCertificationRequest(csrName);
			certificateRequest.savePrivateKey(keyName);

			KeyPair pair = certificateRequest.getKeyPair();

			csrFile = new File(savedir, csrName);
			privateFile = new File(savedir, keyName);

			// Root certificates are always signed at creation, client ones only when created as
			// passed. The id and serial must be set on cer first because execSign reads both for
			// the .pfx name and the certificate serial.
			if (status == Certificate.CERTIFICATE_STATUS_PASS
					|| certificateType == Certificate.CERTIFICATE_ROOT) {
				cer.setCertificateID(cerId);
				cer.setCertificateSerialNumber(serialNumber);

				if (invalidDate == null) {
					invalidDate = Md5.getDate(Md5.getCurDate(),
							CertConfig.getCertificateLimit(), "month", "after");
				}

				execSign(pair.getPublic(), pair.getPrivate(), savedir, cer,
						invalidDate);

				// auditDate stays null for unsigned requests, so only signed rows get an audit
				// time.
				auditDate = Md5.date("yyyy-MM-dd HH:mm:ss");
			}

			if (!csrFile.exists() || !privateFile.exists()) {
				throw new Exception("create .csr or .key  error!");
			}

			// The row is inserted with both CLOB columns null; they are filled afterwards by the
			// two ExecClob calls keyed on "where id=<cerId>". invalidDate becomes null when the
			// certificate was not signed and none was given.
			String sql = "insert into Certificate(id,userId,userName,serialNumber,aliasName,dn,certificateReq,certificatePrivate,certificateType,"
					+ "reqDate,statusflag,auditDate,keyStorePrivate,revokeDate,invalidDate)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String[] values = new String[] { String.valueOf(cerId),
					String.valueOf(userId), userName, serialNumber, aliasName,
					dn, null, null, String.valueOf(certificateType),
					Md5.date("yyyy-MM-dd HH:mm:ss"), String.valueOf(status),
					auditDate, keyStorePrivate, null,
					invalidDate == null ? null : Md5.formatDate(invalidDate,
							"yyyy-MM-dd") };
			tableIndex.ExecSql(sql, values);

			tempcsrFile = new File(savedir, new StringBuffer().append(csrName)
					.append(".txt").toString());

			// The binary .csr is encoded into a text file whose contents go into certificateReq;
			// getCertificateKeyPair reverses this with DecoderFile.
			ParserXMLOP.EncoderFile(csrFile.getAbsolutePath(), tempcsrFile
					.getAbsolutePath());

			//插入文件
			tableIndex.ExecClob(new StringBuffer().append("where id=").append(
					cerId).toString(), "Certificate", "certificateReq",
					FileUtility.loadFileAsString(tempcsrFile));

			tempkeyFile = new File(savedir, new StringBuffer().append(keyName)
					.append(".txt").toString());

			ParserXMLOP.EncoderFile(privateFile.getAbsolutePath(), tempkeyFile
					.getAbsolutePath());

			//插入文件
			tableIndex.ExecClob(new StringBuffer().append("where id=").append(
					cerId).toString(), "Certificate", "certificatePrivate",
					FileUtility.loadFileAsString(tempkeyFile));

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			// All four working files are deleted on success and on failure, so the request and
			// private key remain only in the database columns.
			if (csrFile != null) {
				csrFile.delete();
			}

			if (privateFile != null) {
				privateFile.delete();
			}

			if (tempcsrFile != null) {
				tempcsrFile.delete();
			}

			if (tempkeyFile != null) {
				tempkeyFile.delete();
			}
		}
	}

	/**
	 * 删除Certificate_DESCRIPTOR
	 * 
	 * @param serialNumber
	 */
	public void delete(String serialNumber) {
		// Removes only the table row; files in the store directory are left untouched.
		String sql = new StringBuffer().append(
				"delete from Certificate where serialNumber='").append(
				escapeSql(serialNumber)).append("'").toString();
		tableIndex.ExecSql(sql);
	}

	public List getCertificateList(int certificate_status, int offset,
			int pagesize) {
		String wheresql = new StringBuffer().append("where statusflag=").append(
				certificate_status).toString();

		return getCertificateList(wheresql, offset, pagesize);
	}

	public List getCertificateList(String wheresql, int offset, int pagesize) {
		// certificateReq and certificatePrivate are quoted, so the query returns literal text
		// instead of the CLOB contents while keeping column positions 6 and 7 aligned for the
		// index-based mapping below.
		String fields = "id,userId,userName,serialNumber,aliasName,dn,'certificateReq',"
				+ "'certificatePrivate',certificateType,reqDate,statusflag,auditDate,keyStorePrivate,revokeDate,invalidDate";

		List cers = null;
		// A caller's filter must start with its own "where" because only "and certificateType=3"
		// is appended; a null or empty filter becomes a filter on type 3 alone.
		if (wheresql != null && !wheresql.equals("")) {
			wheresql = new StringBuffer().append(wheresql).append(
					"  and  certificateType=3").toString();
		} else {
			wheresql = " where certificateType=3";

		}

		// Rows come back ordered by id, limited to pagesize from offset; when TableIndex returns
		// null the method returns null rather than an empty list.
		String[][] values = tableIndex.queryRowAndCol(pagesize, offset, fields,
				"id", "Certificate", wheresql, "");
		if (values != null) {
			cers = new ArrayList();

			// Columns are read by position in the fields string; id (0) and keyStorePrivate (12)
			// are not copied into list beans.
			for (int i = 0; i < values .length; i++) {
				CertificateDBImpl bean = new CertificateDBImpl();
				bean.setUserId(IncString.formatInt(values[i][1]));
				bean.setUserName(values[i][2]);
				bean.setCertificateSerialNumber(values[i][3]);
				bean.setCertificateAlias(values[i][4]);
				bean.setCertificateDN(values[i][5]);
				bean.setCertificateType(IncString.formatInt(values[i][8]));
				bean.setCertificateReqDate(Md5.formatDate(values[i][9],
						"yyyy-MM-dd HH:mm:ss"));
				bean.setCertificateStatus(IncString.formatInt(values[i][10]));
				// A date that fails to parse, such as the revoke date of a certificate never
				// revoked, leaves that bean property unset instead of failing the whole row.
				try {
					bean.setCertificateAuditDate(Md5.formatDate(values[i][11],
							"yyyy-MM-dd HH:mm:ss"));
				} catch (Exception ex) {

				}

				try {
					bean.setCertificateRevokeDate(Md5.formatDate(values[i][13],
							"yyyy-MM-dd HH:mm:ss"));
				} catch (Exception ex) {
				}

				try {
					bean.setCertificateInvalidDate(Md5.formatDate(values[i][14],
							"yyyy-MM-dd"));
				} catch (Exception ex) {
				}
				cers.add(bean);
			}
		}
		return cers;
	}

	/**
	 * 取出记录数
	 * 
	 * @return
	 */
	public int getCertificateSum() {
		return tableIndex.getRowSum();
	}

	public Certificate getCertificate(String serialNumber) {
		CertificateDBImpl bean = null;
		String fields = "id,userId,userName,serialNumber,aliasName,dn,'certificateReq',"
				+ "'certificatePrivate',certificateType,reqDate,statusflag,auditDate,keyStorePrivate,revokeDate,invalidDate";

		// Only the first returned row is used; null is returned when no row matches.
		String[][] values = tableIndex.queryRowAndCol(new StringBuffer(
				"select ").append(fields).append(" from Certificate ").append(
				"where serialNumber='").append(escapeSql(serialNumber)).append("'")
				.toString());
		if (values != null && values.length > 0) {
			bean = new CertificateDBImpl();
			bean.setCertificateID(IncString.formatInt(values[0][0]));
			bean.setUserId(IncString.formatInt(values[0][1]));
			bean.setUserName(values[0][2]);
			bean.setCertificateSerialNumber(values[0][3]);
			bean.setCertificateAlias(values[0][4]);
			bean.setCertificateDN(values[0][5]);
			bean.setCertificateType(IncString.formatInt(values[0][8]));
			bean.setCertificateReqDate(Md5.formatDate(values[0][9],
					"yyyy-MM-dd HH:mm:ss"));
			bean.setCertificateStatus(IncString.formatInt(values[0][10]));

			try {
				bean.setCertificateAuditDate(Md5.formatDate(values[0][11],
						"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception ex) {

			}
			// The decoded password is needed later by execSign as the .pfx password.
			bean.setStorePassword(EnString.decodePwd(values[0][12]));
			try {
				bean.setCertificateRevokeDate(Md5.formatDate(values[0][13],
						"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception ex) {
			}

			try {
				bean.setCertificateInvalidDate(Md5.formatDate(values[0][14],
						"yyyy-MM-dd"));
			} catch (Exception ex) {
			}
		}
		return bean;
	}

	/**
	 * 修改Certificate_DESCRIPTOR状态
	 * 
	 * @param serialNumber
	 * @param certificate_status
	 */
	public void modifyStatus(String serialNumber, int certificate_status) {
		String sql = null;
		String currDate = Md5.date("yyyy-MM-dd HH:mm:ss");
		switch (certificate_status) {
		// Deletion only flags the row and records auditDate; the row itself stays in the table.
		case Certificate.CERTIFICATE_STATUS_DELETE:
			// 修改状态并记录审核日期
			sql = new StringBuffer().append("update Certificate set statusflag=")
					.append(certificate_status).append(",auditDate='").append(
							currDate).append("'").append(
							" where serialNumber='").append(escapeSql(serialNumber))
					.append("'").toString();
			tableIndex.ExecSql(sql);
			break;
		case Certificate.CERTIFICATE_STATUS_PASS:
			// 审核一个证书 设为已颁发，并判断有效期
			Certificate cer = getCertificate(serialNumber);
			if (cer != null) {
				if (cer.getCertificateStatus() == Certificate.CERTIFICATE_STATUS_REQUEST) {
					try {
						// 目录路径
						String savedir = getStoreDir().getAbsolutePath();

						KeyPair key = getCertificateKeyPair(serialNumber);
						PrivateKey pKey = key.getPrivate();
						PublicKey pbKey = key.getPublic();

						Date invalidDate = cer.getCertificateInvalidDate();
						// When no expiry was stored, it is computed from the current date and
						// CertConfig.getCertificateLimit() in months, as add does.
						if (invalidDate == null) {
							invalidDate = Md5.getDate(Md5.getCurDate(),
									CertConfig.getCertificateLimit(), "month",
									"after");
						}

						execSign(pbKey, pKey, savedir, cer, invalidDate);

						sql = new StringBuffer().append(
								"update Certificate set statusflag=").append(
								certificate_status).append(",auditDate='")
								.append(currDate).append("'").append(
										",invalidDate='").append(
										Md5.formatDate(invalidDate, "yyyy-MM-dd")).append(
										"'").append(" where serialNumber='")
								.append(escapeSql(serialNumber)).append("'")
								.toString();
						tableIndex.ExecSql(sql);
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				} else {
					throw new RuntimeException(new StringBuffer("Certificate状态为:")
							.append(cer.getCertificateStatus()).append("不是申请状态!")
							.toString());
				}
			} else {
				throw new RuntimeException("Certificate不存在!");
			}
			break;
		// Revocation records revokeDate only; the CRL file changes only through
		// addCertificateTOCRL or resetCRL.
		case Certificate.CERTIFICATE_STATUS_REVOKE:
			// 吊销一个证书 修改状态并记录吊销日期
			sql = new StringBuffer().append("update Certificate set statusflag=")
					.append(certificate_status).append(",revokeDate='").append(
							currDate).append("'").append(
							" where serialNumber='").append(escapeSql(serialNumber))
					.append("'").toString();
			tableIndex.ExecSql(sql);

			break;
		default:
			throw new RuntimeException("无效Certificate状态!");
		}
	}

	public static void main(String[] args) throws Exception {
		// Builds the store with a null pool and rebuilds the CRL from the revoked rows.
		CertificateStoreDBImpl impl = new CertificateStoreDBImpl(null);
		impl.resetCRL();
	}

	public File getStoreDir() {
		// Both the working files and the .pfx location used by ROOTCA sit in this "certificate"
		// subdirectory.
		return new File(d.addPath(d.getGpkSavePath(tableIndex),
				"certificate"));
	}

	/**
	 * 得到根证书
	 * 
	 * @return
	 */
	public Certificate getROOTCertificate() {
		// The root is the row with certificateType 1 and statusflag 2; null is returned when no
		// such row exists.
		String serialNumber = tableIndex
				.querySingleData("select serialNumber from Certificate where certificateType=1 and statusflag=2");
		if (serialNumber != null) {
			return getCertificate(serialNumber);
		}

		return null;
	}

	public void modifyCertificateInvalidDate(String serialNumber) {
		// 续定一个已颁发证书的有效期
		Certificate cer = getCertificate(serialNumber);
		if (cer != null) {
			// Only passed certificates can be renewed. The new expiry counts from today, not from
			// the old expiry, and the certificate is re-signed with its existing serial and the
			// same .pfx name.
			if (cer.getCertificateStatus() == Certificate.CERTIFICATE_STATUS_PASS) {

				try {
					Date newInvalidDate = Md5.getDate(Md5.getCurDate(),
							CertConfig.getCertificateLimit(), "month", "after");

					// 目录路径
					String savedir = getStoreDir().getAbsolutePath();

					KeyPair key = getCertificateKeyPair(serialNumber);
					PrivateKey pKey = key.getPrivate();
					PublicKey pbKey = key.getPublic();
					execSign(pbKey, pKey, savedir, cer, newInvalidDate);

					String auditDate = Md5.date("yyyy-MM-dd HH:mm:ss");
					String sql = new StringBuffer().append(
							"update Certificate set  auditDate='").append(
							auditDate)
							.append("',invalidDate='")
							.append(
									newInvalidDate == null ? null : Md5.formatDate(
											newInvalidDate, "yyyy-MM-dd"))
							.append("'").append(" where serialNumber='").append(
									escapeSql(serialNumber)).append("'").toString();

					tableIndex.ExecSql(sql);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}

			} else {
				throw new RuntimeException(new StringBuffer("Certificate状态为:")
						.append(cer.getCertificateStatus()).append(
								"不能续定，只能对已颁发证书续定!").toString());
			}
		} else {
			throw new RuntimeException("Certificate不存在!");
		}
	}

	/**
	 * Rebuilds the key pair from the encoded CLOB text. For id 7 it writes 7_reqen.csr and
	 * 7_keyen.key, decodes them to 7_reqde.csr and 7_keyde.key, then reads the public key from the
	 * request and the private key from the key file.
	 */
	private KeyPair getCertificateKeyPair(String serialNumber) {
		KeyPair key = null;
		String sql = new StringBuffer()
				.append(
						"select id,certificateReq,certificatePrivate from Certificate ")
				.append("where serialNumber='").append(escapeSql(serialNumber)).append(
						"'").toString();
		String[] values = tableIndex.queryLine(sql);
		String cerid = values[0];
		String certificateReq = values[1];
		String certificatePrivate = values[2];
		File reqfile = null;
		File keyfile = null;
		File dereqfile = null;
		File dekeyfile = null;

		try {
			// 目录路径
			String savedir = getStoreDir().getAbsolutePath();

			reqfile = new File(savedir, new StringBuffer().append(cerid)
					.append("_reqen.csr").toString());
			dereqfile = new File(savedir, new StringBuffer().append(cerid)
					.append("_reqde.csr").toString());
			FileUtility.saveStringAsFile(certificateReq, reqfile);
			ParserXMLOP.DecoderFile(reqfile.getAbsolutePath(), dereqfile
					.getAbsolutePath());

			keyfile = new File(savedir, new StringBuffer().append(cerid)
					.append("_keyen.key").toString());
			dekeyfile = new File(savedir, new StringBuffer().append(cerid)
					.append("_keyde.key").toString());
			FileUtility.saveStringAsFile(certificatePrivate, keyfile);
			ParserXMLOP.DecoderFile(keyfile.getAbsolutePath(), dekeyfile
					.getAbsolutePath());

			ReadCertificateRequest readCertificateRequest = new ReadCertificateRequest(
					dereqfile.getAbsolutePath());
			PrivateKey pKey = readCertificateRequest.readPrivatekey(dekeyfile
					.getAbsolutePath());
			PublicKey pbKey = readCertificateRequest.getPublicKey();
			key = new KeyPair(pbKey, pKey);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			// The four working files are removed whether decoding succeeds or fails.
			if (reqfile != null) {
				reqfile.delete();
			}

			if (keyfile != null) {
				keyfile.delete();
			}
			if (dereqfile != null) {
				dereqfile.delete();
			}

			if (dekeyfile != null) {
				dekeyfile.delete();
			}
		}
		return key;
	}

	/**
	 * 生成证书
	 * 
	 * @param pbKey
	 * @param pKey
	 * @param savedir
	 * @param cer
	 * @param invalidDate
	 * @throws Exception
	 */
	private void execSign(PublicKey pbKey, PrivateKey pKey, String savedir,
			Certificate cer, Date invalidDate) throws Exception {

		CreatePfx createPfx = new CreatePfx(savedir);
		createPfx
				.setSerialNumber(new BigInteger(cer.getCertificateSerialNumber()));
		createPfx.setAlias(cer.getCertificateAlias());
		createPfx.setPassword(cer.getStorePassword());
		createPfx.setSubjectDN(new X509Name(cer.getCertificateDN()));
		createPfx.setInvalidDate(invalidDate);

		String rootcaPath = null;
		String rootpassword = null;
		// 如果非根证书
		if (cer.getCertificateType() != Certificate.CERTIFICATE_ROOT) {
			ROOTCA ca = new ROOTCA();
			if (ca.getPfxFile() == null) {
				throw new Exception("根证书不存在!");
			}

			rootcaPath = ca.getPfxFile().getAbsolutePath();
			rootpassword = ca.getPfxPassWord();
		}

		// 文件名
		String pfxName = new StringBuffer().append(cer.getCertificateID())
				.append("_").append(cer.getCertificateType()).append(".pfx")
				.toString();
		createPfx.create(pbKey, pKey, pfxName, rootcaPath, rootpassword);
	}

	/**
	 * 把用户证书写到CRL文件 中
	 * 
	 * @param serialNumber
	 */
	public void addCertificateTOCRL(String serialNumber) {
		addCertificatesTOCRL(new String[]{serialNumber},true);
	}
	
	/**
	 * With add true, entries from an existing CRL file are carried over before the new serials are
	 * appended; with add false the list starts empty, which lets resetCRL rebuild it.
	 */
	private void addCertificatesTOCRL(String[] serialNumbers,boolean add){
		try {
			ROOTCA ca = new ROOTCA();
			if (ca.getPfxFile() == null) {
				throw new Exception("根证书不存在!");
			}
			String savedir = getStoreDir().getAbsolutePath();
			// File names and the nextUpdate value come from CertConfig, with defaults "CA.crl",
			// "download.crl" and "7".
			String savecrlname=d.addPath(savedir,CertConfig
						.getConfigValue("Certificate.CRL.Name","CA.crl"));
			
			String downloadcrlname=d.addPath(savedir,CertConfig
						.getConfigValue("Certificate.CRL.DownLoadName","download.crl"));
			
			int nextUpdate=IncString.formatInt(CertConfig
					.getConfigValue("Certificate.CRL.nextUpdate","7"));
			
			CRL crl=new CRL(ca.getPfxFile().getAbsolutePath(), ca.getPfxPassWord(),savecrlname,nextUpdate);
			
			if(add){
				if(new File(savecrlname).exists()){
					crl.addCRLObj(CRL.getCRL(savecrlname));
				}
			}
			
			for(int i=0;i<serialNumbers.length;i++){
				// Each serial is entered with the current date as its revocation time, not the
				// revokeDate stored in the row.
				crl.addCRLEntry(new BigInteger(serialNumbers[i]),Md5.getCurDate());
			}
			
			
			// The CRL is saved first and then copied to the download name, so both files hold the
			// same list.
			crl.saveCRL();
			
			BinaryIO.copy(savecrlname, downloadcrlname);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		
	}
	
	public void resetCRL(){
		// Collects serials of rows with statusflag 3. A null result writes nothing, while an empty
		// array still writes a CRL with no entries.
		String sql="select serialNumber from Certificate where statusflag=3";
		String[] certarry = tableIndex.queryColumn(
				sql);
		if(certarry!=null){
			addCertificatesTOCRL(certarry, false);
		}
	}

	/**
	 * Inner class using the outer tableIndex. It locates a certificateType 1 row without checking
	 * statusflag, unlike getROOTCertificate, and points at certificate/<id>_1.pfx. Both fields
	 * stay null when no such row exists, which execSign and addCertificatesTOCRL check.
	 */
	class ROOTCA {
		private File pfx = null;

		private String password = null;

		public ROOTCA() {
			String[] pfxinfo = tableIndex
					.queryLine("select id,keyStorePrivate from Certificate where certificateType=1");

			if (pfxinfo != null) {
				String cerId = pfxinfo[0];
				if (cerId != null) {
					pfx = new File(d.addPath(d.getGpkSavePath(tableIndex),new StringBuffer(
							"certificate/").append(cerId).append("_").append(
							1).append(".pfx").toString()));
					// The password is decoded from keyStorePrivate the same way getCertificate
					// decodes it.
					password = EnString.decodePwd(pfxinfo[1]);
				}
			}
		}

		public File getPfxFile() {
			return pfx;
		}

		public String getPfxPassWord() {
			return password;
		}
	}

}
