/*
 * Sends an HTTP POST whose body is either multipart/form-data or URL-encoded name=value pairs,
 * then reads the reply as text. The constructor parses the URL and configures the connection,
 * addVar and addFile fill the text fields and file list, and post writes the body, records whether
 * the status was 200 and appends the reply to sResponseContent for getResponse. Files are sent
 * only in multipart mode. close disconnects and nulls the fields, so it must come last.
 */
package net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpFormPost {
	/**
	 * Opened once in the constructor and used by a single post call.
	 */
	public HttpURLConnection conn = null;
	
	/**
	 * Set only when post sees status 200; it stays false on any other status.
	 */
	private boolean connected = false;
	
	// 行结束定义
	private String lineEnd = "\r\n";
	
	// hyphens 双破折号
	private String twoHyphens = "--";
	
	// boundary 为了上传多种信息
	private String boundary = "--------------------" 
								+ Long.toString(System.currentTimeMillis(), 16);	
	
	/**
	 * Opens every part, for example "--" + boundary + "\r\n"; endSplit adds "--" after the
	 * boundary to close the body.
	 */
	private String headSplit = twoHyphens + boundary + lineEnd;
	
	// 最后用到的
	private String endSplit = twoHyphens + boundary + twoHyphens + lineEnd;
	
	// 默认编码UTF8
	public String encode = "UTF-8";
	
	// 是否是多表单, 默认非
	private boolean bMultiForm = false;
	
	/**
	 * Upper limit of 1 MiB on each file chunk read and written by post.
	 */
	private int maxBufferSize = 1024 * 1024;
	
	// URL容器
	private URL sUrl = null;
	
	/**
	 * Text of the last body sent, without file bytes, kept for printDebugInfo.
	 */
	private String sTmpContent = "";
	
	/**
	 * post appends to this and never clears it.
	 */
	private String sResponseContent = "";
	
	// 暂时只支持文本内容的参数
	private Hashtable vars = new Hashtable();
	
	// 要上传的文件
	private ArrayList postFiles = new ArrayList();
	
	/**
	 * The URL constructor throws on a malformed address, so no connection object is created then.
	 */
	public HttpFormPost(String sURL, boolean isMultiForm) throws Exception
	{
		sUrl = new URL(sURL);
		
		bMultiForm = isMultiForm;
		
		// 连接
		connect();
	}
	
	/**
	 * Reads the response code from conn, so its output is meaningful only after post.
	 */
	public void printDebugInfo() throws Exception
	{
		System.out.println("response code: " + conn.getResponseCode());
		System.out.println("boundary: " + boundary);
		System.out.println("URL: " + sUrl.toString());
		System.out.println("MultiForm: " + isMultiForm());
		
		// file
		if (!postFiles.isEmpty())
		{
			System.out.println("post files:");
			for(int i = 0; i< postFiles.size(); i++)
				System.out.println(postFiles.get(i));
		}
		
		// var
		Enumeration e = vars.keys();
		Object key;
		while(e.hasMoreElements())
		{
			key = e.nextElement();
			System.out.println("var: " + key + ", value: " + vars.get(key));
		}
		
		System.out.println("content: " + sTmpContent);
	}

	/* varible */
	public void addVar(String var, String value)
	{
		// 直接放入容器
		vars.put(var, value);
	}
	
	/* files */
	// if file not existing, or it is not a file, return false
	public boolean addFile(String sFile) throws Exception
	{
		// 检查文件是否存在
		File file = new File(sFile);
		
		// Only existing, readable, regular files are queued; directories and missing paths return
		// false.
		if (file.isFile() && file.canRead())
		{// 放入待处理数组
			postFiles.add(file);
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	private boolean isMultiForm()
	{
		return bMultiForm;
	}
	
	/**
	 * openConnection does not contact the server; the method and headers are set here because they
	 * must be in place before post opens the output stream.
	 */
	private void connect() throws Exception
	{
		// 打开连接
		conn = (HttpURLConnection) sUrl.openConnection();
		// 允许输入输出流
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// 不使用缓存
		conn.setUseCaches(false);
		// 使用POST
		conn.setRequestMethod("POST");
		
		// if multiform
		if (isMultiForm())
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);	
	}
	
	// 提交
	public void post() throws Exception
	{
		// 定义数据流
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		
		// 通用
		String sBuffer = "";
		// sBuffer 中已写入数据流的长度
		int sentLength = 0;
		// Holds "key=value" items for the URL-encoded case; they are joined with "&" after the
		// loop.
		ArrayList aBuffer = new ArrayList();
		// Hashtable enumeration order is unspecified, so fields are not sent in the order they
		// were added.
		sTmpContent = "";
		
		// Hashtable traverse
		Enumeration e = vars.keys();
		Object key;
		String value;
		while(e.hasMoreElements())
		{
			key = e.nextElement();
			value = vars.get(key).toString();
			
			// multipart/form-data, 多表格实现
			if (isMultiForm())
			{
				// 准备发送内容
				sBuffer += headSplit;
				// The key is inserted as is, without escaping quotes.
				sBuffer += "Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd;
				sBuffer += lineEnd;
				sBuffer += value;
				sBuffer += lineEnd;
			}// application/x-www-form-urlencoded, 多非表格实现
			else
			{
				// 用ARRAY管理一个MAP的内容, 用于最后拼接
				aBuffer.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
			}
		}
		
		// 当有多表格时处理文件
		if (isMultiForm())
		{
			// deal with the files
			if (!postFiles.isEmpty())
			{
				System.out.println("postFiles is not empty");
				for(int i=0; i< postFiles.size(); i++)
				{
					// 准备发送内容
					sBuffer += headSplit;
					// Every file uses the same field name, and its filename is the path as given
					// to addFile.
					sBuffer += "Content-Disposition: form-data; name=\"fileName\"; filename=\"" + postFiles.get(i) + "\"" + lineEnd;
					sBuffer += lineEnd;
					
					// 取得文件的FileInputStream 
					FileInputStream fileInputStream = new FileInputStream(new File(postFiles.get(i).toString()));
					try
					{
						// available() is used as the file size to choose the first chunk length.
						int bytesAvailable = fileInputStream.available();
						System.out.println("File size=" + bytesAvailable);
					
						// 每次最多写入 maxBufferSize bytes
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];

						// 从文件读取数据至缓冲区 
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
						// 将尚未写入的字符串写入到DataOutputStream中
						dos.write(sBuffer.substring(sentLength).getBytes("UTF-8"));
						// After this, later headers appended to sBuffer are the only unsent text.
						sentLength = sBuffer.length();
					
						// 将资料写入DataOutputStream中 
						while (bytesRead > 0)  
						{
							dos.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
					}
					finally
					{
						// Closes the file even when reading or writing throws.
						fileInputStream.close();
					}
				
					// 每写入一个文件结束后
					dos.writeBytes(lineEnd);
				}
			}

			// 写入剩余内容及结束标记
			dos.write(sBuffer.substring(sentLength).getBytes("UTF-8"));
			dos.writeBytes(endSplit);
			
			// temp record
			sTmpContent = sBuffer;
			sTmpContent += endSplit;
		}
		else
		{// 非多表单则要完成链接
			for(int i=0; i<aBuffer.size(); i++)
			{
				sTmpContent += aBuffer.get(i).toString();
				if (i!= aBuffer.size()-1)
					sTmpContent += "&";
			}
			
			// writeBytes keeps only the low byte of each char, which suffices because URL-encoded
			// output is ASCII.
			dos.writeBytes(sTmpContent);
		}
		
		// debugger
		System.out.println("conn.getResponseCode():" + conn.getResponseCode());
		// getResponseCode completes the request and waits for the server's status.
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) connected = true;
		
		// read response
		BufferedReader inStream = new BufferedReader(	
									new InputStreamReader(conn.getInputStream(), encode));
		String str;
		while((str = inStream.readLine()) != null)	
			sResponseContent += str + lineEnd;
		
		// 关闭输入流
		inStream.close();
	}
	
	public void setEncode(String ec)
	{
		encode = ec;
	}
	
	// 返回回应的内容
	public String getResponse()
	{
		return sResponseContent;
	}
	
	public boolean isConnected()
	{
		return connected;
	}
	
	// 关闭各项功能
	public void close()
	{
		// Nulling fields after disconnecting makes any later call on this object throw.
		conn.disconnect();
		conn = null;
		lineEnd = null;
		twoHyphens = null;
		boundary = null;
		headSplit = null;
		endSplit = null;
		sUrl = null;
		sTmpContent = null;
		sResponseContent = null;
		vars = null;
		postFiles = null;
	}
}
