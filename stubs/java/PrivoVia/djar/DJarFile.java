/*
 * Stand-in for PrivoVia.djar.DJarFile of the maker's archive library, which cannot be had.
 * It writes a real zip archive through zip4j (net.lingala.zip4j): first META-INF/MANIFEST.MF
 * holding the main attributes set, then the files of the folders given to addEntry, stored or
 * deflated, and AES-256 encrypted when a password is given (the manifest stays readable).
 * seal() records "Sealed: true" in the manifest; sign() records a SHA-256-Digest of every entry
 * in the manifest, the part of jar signing that needs no key (no signature file is written).
 * Only new archives are made (create true); the archive replaces any file at its path on save().
 */
package PrivoVia.djar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class DJarFile {
	private static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";
	private static final int STORED = 0;
	private static final int DEFLATED = 8;

	private File file;
	private DJarManifest manifest = new DJarManifest();
	/** entry name -> { source File, Integer method, String password } */
	private Map entries = new LinkedHashMap();
	private boolean signed = false;
	private boolean closed = false;

	public DJarFile(String path, boolean create) throws DJarException {
		file = new File(path);
		if (!create) {
			throw new DJarException("Only new archives can be made: " + path);
		}
	}

	/**
	 * Adds the files of the folder srcPath (its subfolders too when recurse) under entryPath
	 * ("." is the archive's root), with method 8 (deflated) or 0 (stored), encrypted with
	 * password unless it is null or empty. The files are read when the archive is saved.
	 */
	public void addEntry(String entryPath, String srcPath, int method, String password,
		boolean recurse) throws DJarException {
		checkOpen();
		if (method != DEFLATED && method != STORED) {
			throw new DJarException("Unknown storage method " + method);
		}
		File src = new File(srcPath);
		if (!src.isDirectory()) {
			throw new DJarException("Not a folder: " + srcPath);
		}
		String prefix = entryPath.replace('\\', '/');
		while (prefix.startsWith("./") || prefix.startsWith("/")) {
			prefix = prefix.substring(prefix.indexOf('/') + 1);
		}
		if (prefix.equals(".")) {
			prefix = "";
		}
		if (prefix.length() > 0 && !prefix.endsWith("/")) {
			prefix += "/";
		}
		addFolder(prefix, src, method, password, recurse);
	}

	private void addFolder(String prefix, File dir, int method, String password, boolean recurse) {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recurse) {
					addFolder(prefix + files[i].getName() + "/", files[i], method, password, recurse);
				}
			} else {
				String name = prefix + files[i].getName();
				entries.remove(name);
				entries.put(name, new Object[] { files[i], Integer.valueOf(method), password });
			}
		}
	}

	public DJarManifest getManifest() {
		return manifest;
	}

	/** Records a digest of each entry in the manifest when the archive is saved. */
	public void sign() throws DJarException {
		checkOpen();
		signed = true;
	}

	/** Seals the archive: every package in it must come from it alone. */
	public void seal() throws DJarException {
		checkOpen();
		manifest.getMainAttributes().attributes.put(Attributes.Name.SEALED, "true");
	}

	/**
	 * Writes the archive to a temporary file beside it, then moves that onto the archive's path.
	 */
	public void save() throws DJarException {
		checkOpen();
		File tmp = null;
		try {
			Manifest mf = new Manifest();
			mf.getMainAttributes().putAll(manifest.getMainAttributes().attributes);
			if (signed) {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				for (Object o : entries.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					Attributes a = new Attributes();
					a.putValue("SHA-256-Digest", Base64.getEncoder().encodeToString(
						md.digest(Files.readAllBytes(((File) ((Object[]) e.getValue())[0]).toPath()))));
					mf.getEntries().put((String) e.getKey(), a);
				}
			}
			ByteArrayOutputStream mfBytes = new ByteArrayOutputStream();
			mf.write(mfBytes);

			File dir = file.getAbsoluteFile().getParentFile();
			tmp = File.createTempFile("djar", ".tmp", dir);
			tmp.delete();
			ZipFile zip = new ZipFile(tmp);
			try {
				add(zip, MANIFEST_NAME, new ByteArrayInputStream(mfBytes.toByteArray()), mfBytes.size(),
					System.currentTimeMillis(), DEFLATED, null);
				for (Object o : entries.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					Object[] v = (Object[]) e.getValue();
					File f = (File) v[0];
					InputStream in = new FileInputStream(f);
					try {
						add(zip, (String) e.getKey(), in, f.length(), f.lastModified(),
							((Integer) v[1]).intValue(), (String) v[2]);
					} finally {
						in.close();
					}
				}
			} finally {
				zip.close();
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			if (tmp != null) {
				tmp.delete();
			}
			throw new DJarException("Cannot write archive " + file.getPath() + ": " + e.getMessage(), e);
		}
	}

	private void add(ZipFile zip, String name, InputStream in, long size, long time, int method,
		String password) throws IOException {
		ZipParameters p = new ZipParameters();
		p.setFileNameInZip(name);
		p.setEntrySize(size);
		p.setLastModifiedFileTime(time);
		p.setCompressionMethod(method == STORED ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
		if (password != null && password.length() > 0) {
			p.setEncryptFiles(true);
			p.setEncryptionMethod(EncryptionMethod.AES);
			p.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
			zip.setPassword(password.toCharArray());
		}
		zip.addStream(in, p);
	}

	/** Releases the archive; later calls other than close and finalize fail. */
	public void close() throws DJarException {
		closed = true;
		entries.clear();
	}

	public void finalize() {
		closed = true;
		entries.clear();
	}

	private void checkOpen() throws DJarException {
		if (closed) {
			throw new DJarException("Archive closed: " + file.getPath());
		}
	}
}
