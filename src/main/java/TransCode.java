/*
 * Builds the main window, which has three tabs: a string-conversion panel and two TransCode_File
 * panels, one built with false and one with true. Below the tabs sit a submit button and a reset
 * button. Endpoint URLs, the icon path and the frame size are read from the "init" resource
 * bundle. The frame listens to both buttons, and on submit the selected tab decides which panel is
 * checked and which URL is posted to. Each panel field whose declared name starts with "frm_" is
 * found by reflection and posted with that prefix removed. String results are shown directly;
 * document results are fetched by a second post and can be saved to disk.
 */
import gui.TransCode_File;
import gui.TransCode_String;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.HttpFormPost;

import utils.SearchText;

public class TransCode extends JFrame implements ActionListener{
	private static final long serialVersionUID = 1L;
	private Container contain;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private TransCode_String TransCode_String_Panel = null;
	private TransCode_File TransCode_File_Panel2 = null;
	private TransCode_File TransCode_File_Panel3 = null;
	private String TransCodeUrl = new String("");
	private String TransFileUrl = new String("");
	private String DownloadTransFileUrl = new String("");
	private String TransEmailUrl = new String("");
	
	protected String IconImage = new String("");
	
	private String prefix = "frm_";
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) { 
		e.printStackTrace(System.err);
		}
		// The constructor sets the frame size from the bundle, so getSize below already reflects
		// the configured width and height.
		TransCode transCode = new TransCode("字碼轉換工具");
	    
	    // 將transCode設定到螢幕中央
	    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension appSize = transCode.getSize();
	    // Clamping to the screen keeps the offsets from going negative. For example, a 1920x1080
	    // screen and an 800x600 frame give the location (560, 240).
	    appSize.height = Math.min(appSize.height, scrSize.height);
	    appSize.width = Math.min(appSize.width, scrSize.width);
	    transCode.setLocation((scrSize.width - appSize.width) / 2, (scrSize.height - appSize.height) / 2);
	    transCode.setResizable(false);
	    transCode.setVisible(true);
	}
	
	/**
	 * The three panels must be created before the bundle is read, because the tab setup further
	 * down adds them.
	 */
	public TransCode(String sTitle){
		try{
			TransCode_String_Panel = new TransCode_String();
			TransCode_File_Panel2 = new TransCode_File(false);
			TransCode_File_Panel3 = new TransCode_File(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ResourceBundle resource = null;
		
		try {
			resource = ResourceBundle.getBundle("init");
		} catch (Exception e) {
			e.printStackTrace();
			// If the bundle cannot be loaded, the constructor stops here. The frame then has no
			// tabs, no buttons, and its default size.
			return;
		}
		
		IconImage = resource.getString("IconImage");
		TransCodeUrl = resource.getString("TransCodeUrl");
		TransFileUrl = resource.getString("TransFileUrl");
		DownloadTransFileUrl = resource.getString("DownloadTransFileUrl");
		TransEmailUrl = resource.getString("TransEmailUrl");
		
		contain = getContentPane();
		contain.setLayout(new GridBagLayout());
				
		contain.add(tabbedPane,new GridBagConstraints(
                0, 0, 1, 1,
                1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0, 0));
		
		tabbedPane.add(TransCode_String_Panel, "    字串轉碼    ");
		tabbedPane.add(TransCode_File_Panel2, "    文件轉碼    ");
		tabbedPane.add(TransCode_File_Panel3, "    離線文字檔轉碼    ");
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));
		
		JButton submitButton = new JButton("進行轉碼");
		JButton resetButton = new JButton("重新設定");
		submitButton.addActionListener(this);
		resetButton.addActionListener(this);
		buttonPanel.add(submitButton);
		buttonPanel.add(resetButton);
		
		contain.add(buttonPanel,new GridBagConstraints(
                0, 1, 1, 1,
                1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0, 0));
		
		tabbedPane.setPreferredSize(new java.awt.Dimension(50, 320));
		
		this.setTitle(sTitle);
		// The width and height values are trimmed before parsing, so trailing spaces in the
		// properties file are tolerated. A non-numeric value throws NumberFormatException out of
		// the constructor.
		this.setSize(new Dimension(Integer.parseInt(resource.getString("MainFrameWidth").trim()), Integer.parseInt(resource.getString("MainFrameHeight").trim())));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		/*load the icon image configured in init by using the getImage method*/
	    java.net.URL url = this.getClass().getClassLoader().getResource(IconImage);
	    Image img = Toolkit.getDefaultToolkit().getImage(url);
	    this.setIconImage(img);
	}
		
	public void actionPerformed(ActionEvent e){
		Vector fields = null;
		HttpFormPost httpformpost = null;
		String inputStr = "";
		// The action command here is the button label, so the submit button is identified by its
		// text. Any other command falls to the reset branch.
		if(e.getActionCommand() == "進行轉碼"){
			//tab列表
			switch(tabbedPane.getSelectedIndex()){
				case 0:
				//字串轉碼
					try{
						System.out.println("字串轉碼");
						if(TransCode_String_Panel.checkRequire() == "ok"){
							// Field names come from the declared fields of the panel class. Their
							// values are then read from the live panel instance through getField.
							fields = getFilteredObjectFields("gui.TransCode_String");
							httpformpost = new HttpFormPost(TransCodeUrl, false);
							Enumeration enu = fields.elements();
							while(enu.hasMoreElements()){
								String field = enu.nextElement().toString();
								System.out.println(field + " = " + TransCode_String_Panel.getField(field));
								// The posted variable name is the field name with "frm_" removed,
								// so "frm_text" is sent as "text".
								httpformpost.addVar(field.replace(prefix, ""), TransCode_String_Panel.getField(field));
							}
							httpformpost.post();
							if(httpformpost.isConnected()){
								inputStr = httpformpost.getResponse();
							}
							
							httpformpost.close();
							httpformpost = null;
							
							// The capture group takes the content between the textarea tags of the
							// response. If the post did not connect, inputStr is still empty.
							SearchText st = new SearchText("<textarea[^/>]*>(.*)</textarea>",inputStr);
							
							// The result is passed as the initial value of an input dialog, so it
							// appears in an editable field.
							JOptionPane.showInputDialog(null,null,"轉碼結果",JOptionPane.WARNING_MESSAGE,null,null,st.getLastResult());
						}else{
							showRequireConfirmWindow(TransCode_String_Panel.checkRequire());
							return;
						}
					}catch(Exception ex){
						ex.printStackTrace();
						System.out.println(ex.toString());
					}
					break;
				case 1:
				//文件轉碼
					try{
						System.out.println("文件轉碼");
						
						if(TransCode_File_Panel2.checkRequire(false) == "ok"){
							
							fields = getFilteredObjectFields("gui.TransCode_File");
							// The document tab and the offline tab both take their field names
							// from TransCode_File. They are read from different panel instances.
							httpformpost = new HttpFormPost(TransFileUrl, true);
							Enumeration enu = fields.elements();
							while(enu.hasMoreElements()){
								String field = enu.nextElement().toString();
								// The email field is left out of this post; only the offline tab
								// sends it.
								if(field != "frm_email"){
									System.out.println(field + " = " + TransCode_File_Panel2.getField(field));
									httpformpost.addVar(field.replace(prefix, ""), TransCode_File_Panel2.getField(field));
								}
							}
							// The file named by the panel's frm_fileName field is attached before
							// posting. If it cannot be attached, nothing is posted and a warning
							// is shown instead.
							if(httpformpost.addFile(TransCode_File_Panel2.getField("frm_fileName"))){
								httpformpost.post();
								httpformpost.printDebugInfo();

								if(httpformpost.isConnected()){
									String file = null;
									SearchText st = null;
									HttpFormPost formfile = null;
									inputStr = httpformpost.getResponse();
									
									// The server answers with a hidden input named "file". Its
									// value is the name used in the download request below.
									st = new SearchText("<input type=\"hidden\" name=\"file\" *value=\"([^/>]*)\" />",inputStr);
																		
									httpformpost.close();
									httpformpost = null;
									//抓到檔名
									file = st.getLastResult();
									
									formfile = new HttpFormPost(DownloadTransFileUrl, false);
									// The encoding is set before post so that it applies to this
									// download request.
									formfile.encode = "Big5";
									formfile.addVar("file", file);
									formfile.post();
									
									//實作自訂對話方塊
									String messages = formfile.getResponse();
									formfile.close();
									JTextArea textarea = new JTextArea(messages,10,10);
									JScrollPane scrollPane = new JScrollPane(textarea);
									scrollPane.setPreferredSize(new Dimension(600,300));
									Object[] options = {"另存檔案","離開"};
									int result = JOptionPane.showOptionDialog(null, scrollPane, "轉碼結果",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE, null,options,options[0]);
									// Index 0 is the first option, "另存檔案". Closing the dialog
									// returns a negative value, which is treated the same as
									// choosing to leave.
									if(result==0){
										//出現視窗,選擇儲存路徑
										JFileChooser filedialog = new JFileChooser();
										filedialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
										// The dialog's return value is not checked. With a new
										// chooser, a cancelled dialog leaves getSelectedFile null,
										// which skips the save.
										filedialog.showSaveDialog(this);
										File f = filedialog.getSelectedFile();
										
										if (f != null) {
											System.out.println(f.getPath());
											
											try{
												// Opening the stream with append set to false
												// overwrites an existing file. getBytes encodes the
												// text with the platform default charset.
												FileOutputStream FOS = new FileOutputStream(f.getPath(),false);
												FOS.write(messages.getBytes());
												FOS.close();
											}catch(Exception ee){
												ee.printStackTrace();
												JOptionPane.showMessageDialog(null,"存檔失敗!!","轉碼結果",JOptionPane.ERROR_MESSAGE);
											}
										}
									}
								}else{
									System.out.println("not connected");
									httpformpost.close();
								}
								
							}else{
								showRequireConfirmWindow("無法夾帶檔案");
								//addFile()失敗
								return;
							}
						}else{
							showRequireConfirmWindow(TransCode_File_Panel2.checkRequire(false));
							return;
						}
					}catch(Exception ex){
						ex.printStackTrace();
						System.out.println(ex.toString());
					}
					break;
				case 2:
				//離線文件轉碼
					try{
						System.out.println("離線文件轉碼");
						if(TransCode_File_Panel3.checkRequire(true) == "ok"){
							fields = getFilteredObjectFields("gui.TransCode_File");
							// The offline tab posts to the email URL and includes every prefixed
							// field, frm_email among them. Only success or failure is reported;
							// there is no download step.
							httpformpost = new HttpFormPost(TransEmailUrl, true);
							Enumeration enu = fields.elements();
							while(enu.hasMoreElements()){
								String field = enu.nextElement().toString();
								System.out.println(field + " = " + TransCode_File_Panel3.getField(field));
								httpformpost.addVar(field.replace(prefix, ""), TransCode_File_Panel3.getField(field));
							}
							// As on the document tab, nothing is sent when the file cannot be attached.
							if(!httpformpost.addFile(TransCode_File_Panel3.getField("frm_fileName"))){
								showRequireConfirmWindow("無法夾帶檔案");
								return;
							}
							httpformpost.post();
							
							if(httpformpost.isConnected()){
								JOptionPane.showMessageDialog(null,"成功!!檔案將在轉碼完成後送出e-mail通知您!","轉碼結果",JOptionPane.INFORMATION_MESSAGE);
							}else{
								System.out.println("not connected");
							}
							
							httpformpost.close();
							httpformpost = null;							
						}else{
							showRequireConfirmWindow(TransCode_File_Panel3.checkRequire(true));
							return;
						}
							
					}catch(Exception ex){
						ex.printStackTrace();
						System.out.println(ex.toString());
					}
					break;
			}
		}else{
			// Reset rebuilds each panel through rePaint and then calls updateUI so the refreshed
			// components are laid out again.
			TransCode_String_Panel.rePaint();
			TransCode_String_Panel.updateUI();		
			TransCode_File_Panel2.rePaint();
			TransCode_File_Panel2.updateUI();
			TransCode_File_Panel3.rePaint();
			TransCode_File_Panel3.updateUI();
		}	
	}
	
	/**
	 * The regex prefix + ".*" matches any name starting with "frm_", since "_" has no special
	 * meaning in a regex. An unknown class name throws ClassNotFoundException, which the caller's
	 * catch handles. The JVM does not guarantee the order of getDeclaredFields, so the order of
	 * posted variables is not fixed.
	 */
	private Vector getFilteredObjectFields(String objectName) throws Exception{
		//
		//取得被過濾的變數...
		//
		Class cls = Class.forName(objectName);
		
		Field[] fieldList = cls.getDeclaredFields();
	 	Vector veFieldList = new Vector();
	 	
	 	for (int i = 0; i < fieldList.length; i++) {
	 		if(fieldList[i].getName().matches(prefix+".*"))
	 			veFieldList.add(fieldList[i].getName());
		}
	 	
		return veFieldList;
	}
	
	private void showRequireConfirmWindow(String result){
		// The text returned by checkRequire is shown on a new line below a fixed header.
		JOptionPane.showMessageDialog(null,"請填妥下列欄位："+"\n"+result,"警告",JOptionPane.ERROR_MESSAGE);
	}
	
}
