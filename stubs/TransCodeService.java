/*
 * Stand-in for the conversion web service that TransCode posts to, which cannot be had here.
 * Start it from the repo root with "java stubs/TransCodeService.java"; it listens on
 * localhost:8765 at the paths that init.properties names. It converts for real through the JDK's
 * charsets between BIG5 (Big5), UTF16 (UTF-16BE), CNS_UTF8 (UTF-8) and EUC (EUC-TW with every CNS
 * character in four bytes, 8E A1..A7 and two more). The other codes and the agencies' own character
 * sets are answered with a message naming them. Standing in for the e-mail it cannot send, it
 * writes a file converted offline to outbox/ADDRESS/ under the folder it was started in. The organ
 * and sub-unit searches read stubs/units.txt.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TransCodeService {
	private static final int PORT = 8765;

	// the registry's code values that a JDK charset serves
	private static final Map<String, String> CHARSETS = Map.of("BIG5", "Big5", "UTF16", "UTF-16BE", "CNS_UTF8", "UTF-8", "EUC", "x-EUC-TW");

	// converted files, by the name given in the reply
	private static final Map<String, byte[]> converted = new HashMap<>();

	private interface Job {
		byte[] run(HttpExchange ex) throws IOException;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		serve(server, "/TransCode", ex -> {
			Map<String, String> form = form(ex);
			String out;
			try {
				String hex = form.get("InCode");
				if (!hex.matches("(\\p{XDigit}{2})+"))
					throw new IllegalArgumentException("轉碼字串須為成對的十六進位數字：" + hex);
				out = HexFormat.of().withUpperCase().formatHex(convert(HexFormat.of().parseHex(hex), form.get("SrcCodeType"), form.get("DesCodeType"), form.get("SrcOrgan"), form.get("DesOrgan")));
			} catch (IllegalArgumentException e) {
				out = e.getMessage().replace("<", "&lt;").replace(">", "&gt;");
			}
			return html("<textarea name=\"OutCode\" rows=\"4\" cols=\"40\">" + out + "</textarea>");
		});
		serve(server, "/TransFile", ex -> {
			String name = "converted" + (converted.size() + 1) + ".txt";
			converted.put(name, convert(parts(ex)));
			return html("<input type=\"hidden\" name=\"file\" value=\"" + name + "\" />");
		});
		serve(server, "/DownloadTransFile", ex -> {
			String name = form(ex).get("file");
			if (!converted.containsKey(name))
				throw new IllegalArgumentException("沒有這個檔案：" + name);
			return converted.get(name);
		});
		serve(server, "/TransEmail", ex -> {
			Map<String, String> parts = parts(ex);
			byte[] out = convert(parts);
			Path box = Files.createDirectories(Path.of("outbox", parts.get("email")));
			Files.write(box.resolve("converted" + (box.toFile().list().length + 1) + ".txt"), out);
			return html("已收到，轉碼完成後寄至 " + parts.get("email"));
		});
		serve(server, "/UnitSearch", ex -> {
			Map<String, String> form = form(ex);
			String key = form.get("SearchKey");
			boolean exact = "exact".equals(form.get("searchType"));
			return units("sendoid", form.get("searchField"), unit -> exact ? unit[1].equals(key) || unit[2].equals(key) : unit[1].contains(key) || unit[2].contains(key));
		});
		serve(server, "/SubUnitSearch", ex -> units("sendsn", form(ex).get("SearchKey"), unit -> true));
		server.start();
		System.out.println("TransCodeService on http://localhost:" + PORT);
	}

	/** Answers 200 with what the job returns, or 400 with the message of what it could not do. */
	private static void serve(HttpServer server, String path, Job job) {
		server.createContext(path, ex -> {
			int status = HttpURLConnection.HTTP_OK;
			byte[] body;
			try {
				body = job.run(ex);
			} catch (IllegalArgumentException e) {
				status = HttpURLConnection.HTTP_BAD_REQUEST;
				body = html(e.getMessage());
			}
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private static byte[] html(String body) {
		return ("<html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>").getBytes(UTF_8);
	}

	/** The units of a list in stubs/units.txt that match, each as a call of fn that the program lists. */
	private static byte[] units(String fn, String list, Predicate<String[]> match) throws IOException {
		StringBuilder out = new StringBuilder();
		for (String line : Files.readAllLines(Path.of("stubs", "units.txt"), UTF_8)) {
			String[] unit = line.split("\t");
			if (unit.length == 3 && unit[0].equals(list) && match.test(unit))
				out.append("<a href=\"javascript:" + fn + "('" + unit[1] + "', '" + unit[2] + "')\">" + unit[2] + "</a><br>\n");
		}
		return html(out.toString());
	}

	/** The vars of a form-urlencoded body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split("&"))
			if (pair.contains("="))
				form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
		return form;
	}

	/** The parts of a multipart body by name, the vars in UTF-8; the part with a filename is "file", one byte a char. */
	private static Map<String, String> parts(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head >= 0 && name.find() && name.start() < head) {
				String value = part.substring(head + 4, part.length() - 2);
				boolean file = part.substring(0, head).contains("filename=");
				parts.put(file ? "file" : name.group(1), file ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return parts;
	}

	private static byte[] convert(Map<String, String> parts) {
		if (!parts.containsKey("file"))
			throw new IllegalArgumentException("沒有夾帶檔案");
		return convert(parts.get("file").getBytes(ISO_8859_1), parts.get("srcEncoding"), parts.get("destEncoding"), parts.get("SrcOrgan"), parts.get("DesOrgan"));
	}

	/** Converts bytes from one code value to another; what it cannot convert throws with a message naming it. */
	private static byte[] convert(byte[] in, String src, String des, String srcOrgan, String desOrgan) {
		for (String organ : new String[] {srcOrgan, desOrgan})
			if (organ != null && !organ.isEmpty())
				throw new IllegalArgumentException("無法轉換機關造字集：" + organ);
		String text;
		try {
			text = charset(src).newDecoder().decode(ByteBuffer.wrap(src.equals("EUC") ? euc(in, false) : in)).toString();
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("字碼不合 " + src + " 編碼");
		}
		try {
			ByteBuffer out = charset(des).newEncoder().encode(CharBuffer.wrap(text));
			byte[] bytes = Arrays.copyOf(out.array(), out.limit());
			return des.equals("EUC") ? euc(bytes, true) : bytes;
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException(des + " 無法表示這些字");
		}
	}

	private static Charset charset(String code) {
		if (!CHARSETS.containsKey(code))
			throw new IllegalArgumentException("無法轉換編碼：" + code);
		return Charset.forName(CHARSETS.get(code));
	}

	/** EUC-TW with plane 1 in four bytes: adds (or strips) 8E A1 before each two-byte character. */
	private static byte[] euc(byte[] in, boolean add) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; ) {
			int b = in[i] & 0xFF;
			int n = b == 0x8E ? 4 : b >= 0xA1 ? 2 : 1;
			if (add && n == 2) {
				out.write(0x8E);
				out.write(0xA1);
			} else if (!add && n == 4 && i + 1 < in.length && (in[i + 1] & 0xFF) == 0xA1) {
				i += 2;
				n = 2;
			}
			out.write(in, i, Math.min(n, in.length - i));
			i += n;
		}
		return out.toByteArray();
	}
}
