/*
 * Runs one sub-unit lookup with no dialog of its own. It posts the key field's text to the
 * SubUnitSearchUrl from the "init" bundle and collects the quoted argument pairs of sendsn(...)
 * calls in the response. The user picks one entry, and its first space-separated word is written
 * into parentTextField.
 */
package gui;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.HttpFormPost;

import utils.SearchResultList;

public class SnAction{
	public static void go(JTextField SearchKey,JTextField parentTextField){
		Vector orgIdx = null;
		HttpFormPost httpformpost;
		ResourceBundle resource = null;
		
		try {
			resource = ResourceBundle.getBundle("init");
		} catch (Exception ee) {
			ee.printStackTrace();
			return;
		}
		
		try{
			httpformpost = new HttpFormPost(resource.getString("SubUnitSearchUrl"), false);
			httpformpost.addVar("SearchKey", SearchKey.getText());
			httpformpost.post();
		
			if(httpformpost.isConnected()){
				// This uses the same two-group pattern as the organisation search, but matches
				// sendsn calls instead of sendoid calls.
				SearchResultList searchresultlist = new SearchResultList("sendsn\\('([^'\"]*)', '([^'\"]*)'\\)",httpformpost.getResponse());
				orgIdx = searchresultlist.getResults();
				httpformpost.close();
				
				Object selectedValue = JOptionPane.showInputDialog(null,"選擇下轄單位名稱","下轄單位列表", JOptionPane.INFORMATION_MESSAGE,null,orgIdx.toArray(),null);
				parentTextField.setText(selectedValue.toString().split(" ")[0]);
			}
		}catch(Exception ex){
		}
	}
}
