/*
 * Builds a list of encoding display names and a matching array of code names, both taken from the
 * XML file named by the "Registryxml" key in the init resource bundle. Six built-in entries come
 * first, and then one entry per Code element: DisplayName for the list and CodeName for the array,
 * so equal indexes refer to the same encoding. Both parsers turn off external entities. If parsing
 * fails, each falls back to a fixed set of twelve entries.
 */
package utils;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class EncodeList extends Vector
{
	// 序列版本ID
	private static final long serialVersionUID = 1L;

	// 注册档
	private String Registryxml = new String("");
	
	public EncodeList()
	{
		/* Read init configurations */
		ResourceBundle resource = null;		
		
		try
		{
			// If the bundle is missing, the constructor returns at once, leaving the list empty
			// and Registryxml empty.
			resource = ResourceBundle.getBundle("init");
		}
		catch (Exception e)
		{	
			System.out.println("ChangeCharSet.ChangeCharSet() - 讀取init.properties失敗: " + e.getMessage());
			e.printStackTrace();
			
			return;
		}

		/***註冊檔設定***/
		Registryxml = resource.getString("Registryxml");
		
		try
		{
			/* SAX的實作*/
			SAXBuilder sb = new SAXBuilder(); 
			// 不載入外部實體
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// build(String) treats the value as a system ID, such as a file path or URI.
			Document doc = sb.build(Registryxml);
			
			//--取出所有Code node
			Element root =  doc.getRootElement();
			List RegistryList = root.getChildren("Code");
			
			add("CNS(八個英數字表示法)");
			add("大五碼+CNS(標籤表示法)");
			add("CNS(Binary+Base64)");
			add("CNS_UTF8");
			add("CNS(Binary型式)");
			add("戶政EUC");
			for(int i=0; i<RegistryList.size();i++)
			{
				Element Code = (Element)RegistryList.get(i);
				
				// A Code without DisplayName throws NullPointerException here, and the catch below
				// replaces the whole list.
				add(Code.getChild("DisplayName").getText());
			}
		}
		catch(Exception e)
		{
			System.out.println("EncodeList.EncodeList()發生錯誤!");
			e.printStackTrace();
			
			// Twelve fallback names, matching the twelve fallback codes in getAllCodeValues by
			// position, in place of any names added before the failure.
			clear();
			add("CNS(八個英數字表示法)");
			add("大五碼+CNS(標籤表示法)");
			add("CNS(Binary+Base64)");
			add("CNS_UTF8");
			add("CNS(Binary型式)");
			add("戶政EUC");
			add("大五碼");
			add("UTF16");
			add("財稅交換碼");
			add("稅務碼");
			add("工商碼");
			add("電信碼");	
		}
	}
	
	public String[] getAllCodeValues()
	{
		try
		{
			/* SAX的實作*/
			SAXBuilder sb = new SAXBuilder(); 
			// 不載入外部實體
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(Registryxml);
			
			//--取出所有Code node
			Element root =  doc.getRootElement();
			List RegistryList = root.getChildren("Code");
			
			// Six slots for the built-in codes plus one for each Code element, for example 4
			// elements giving 10 slots.
			String[] array = new String[RegistryList.size()+6];
			
			array[0] = "HEX8";
			array[1] = "B_CNS";
			array[2] = "BIN4";
			array[3] = "CNS_UTF8";
			array[4] = "CNS";
			array[5] = "EUC";
			
			for(int i=0; i<RegistryList.size();i++)
			{
				Element Code = (Element)RegistryList.get(i);
				
				String tmp = "";
				try
				{
					tmp = Code.getChild("CodeName").getText();
				}
				catch(Exception e)
				{
					// A missing CodeName leaves "" in place so that later indexes still line up
					// with the display list.
					tmp = "";
				}
				
				array[i+6] = tmp;
			}
			
			return array;
		}
		catch(Exception e)
		{
			System.out.println("EncodeList.getAllCodeValues()發生錯誤!");
			e.printStackTrace();
			
			String[] array = new String[12];
			
			array[0] = "HEX8";
			array[1] = "B_CNS";
			array[2] = "BIN4";
			array[3] = "CNS_UTF8";
			array[4] = "CNS";
			array[5] = "EUC";
			array[6] = "BIG5";
			array[7] = "UTF16";
			array[8] = "TAX";
			array[9] = "FIN";
			array[10] = "INC";
			array[11] = "DCI";
			
			return array;
		}
	}
}
