/*
 * Shows a search dialog with a key field and two radio groups: fuzzy or exact matching, and which
 * field to search. On submit it posts these to the UnitSearchUrl from the "init" bundle. It then
 * extracts the two quoted arguments of each sendoid(...) call in the response and offers the
 * matches in a choice dialog. The first space-separated word of the chosen entry is written into
 * the text field given by setParentTextField, and the dialog hides itself. setParentTextField must
 * therefore be called before a search completes.
 */
package gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.HttpFormPost;

import utils.SearchResultList;

public class OrgSearch extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	
	private JTextField parentTextField = null;
	private ButtonGroup searchTypeGroup,searchFieldGroup;
	private JTextField frm_SearchKey = null;
	private JButton SearchBtn = null;
	
	private JRadioButton frm_opt_type_fuzzy = null;
	private JRadioButton frm_opt_type_exact = null;
	private JRadioButton frm_opt_field_OrgId = null;
	private JRadioButton frm_opt_field_AidbUserOID = null;
	
	public OrgSearch(){
		super();
		this.setTitle("機關名稱搜尋");
	    // 將視窗設定到螢幕中央
	    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension appSize = this.getSize();
	    appSize.height = Math.min(appSize.height, scrSize.height);
	    appSize.width = Math.min(appSize.width, scrSize.width);
	    this.setLocation((scrSize.width - appSize.width) / 2, (scrSize.height - appSize.height) / 2);
	    this.setResizable(false);
	    
	    // Components are created and packed only after the centering above, so the centering uses
	    // the size from before pack.
	    paint();
	}
	
	public void setParentTextField(JTextField textfield){
		parentTextField = textfield;
	}

	/**
	 * This takes no arguments, so it does not override Component.paint(Graphics). It creates new
	 * components on every call.
	 */
	public void paint(){
		//新增物件至frame
		this.frm_SearchKey = new JTextField(5);
		this.SearchBtn = new JButton("送出查詢");
		SearchBtn.addActionListener(this);
		
		this.frm_opt_type_fuzzy = new JRadioButton("模糊搜尋");
		// Each radio button's action command is the value posted as searchType or searchField.
		this.frm_opt_type_fuzzy.setActionCommand("fuzzy");
		this.frm_opt_type_fuzzy.setSelected(true);
		this.frm_opt_type_exact = new JRadioButton("精確搜尋");
		
		this.frm_opt_type_exact.setActionCommand("exact");
		this.frm_opt_field_OrgId = new JRadioButton("搜尋機關");
		this.frm_opt_field_OrgId.setActionCommand("OrgId");
		this.frm_opt_field_OrgId.setSelected(true);
		this.frm_opt_field_AidbUserOID = new JRadioButton("搜尋全民字庫");
		this.frm_opt_field_AidbUserOID.setActionCommand("AidbUserOID");
		
		searchTypeGroup = new ButtonGroup();
		searchTypeGroup.add(this.frm_opt_type_fuzzy);
		searchTypeGroup.add(this.frm_opt_type_exact);
		
		searchFieldGroup = new ButtonGroup();
		searchFieldGroup.add(this.frm_opt_field_OrgId);
		searchFieldGroup.add(this.frm_opt_field_AidbUserOID);
		
		Container container = this.getContentPane();
		// With three rows and two columns, components fill row by row: key and button, then the
		// match-type pair, then the field pair.
		container.setLayout(new GridLayout(3,2));
		container.add(frm_SearchKey);
		container.add(SearchBtn);
		container.add(frm_opt_type_fuzzy);
		container.add(frm_opt_type_exact);
		container.add(frm_opt_field_OrgId);
		container.add(frm_opt_field_AidbUserOID);
		this.pack();
	}
	
	public void actionPerformed(ActionEvent e){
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
			httpformpost = new HttpFormPost(resource.getString("UnitSearchUrl"), false);
			httpformpost.addVar("SearchKey", this.frm_SearchKey.getText());
			// Each group has one button selected from the start, so getSelection has a value to
			// read here.
			httpformpost.addVar("searchType", searchTypeGroup.getSelection().getActionCommand());
			httpformpost.addVar("searchField", searchFieldGroup.getSelection().getActionCommand());
			httpformpost.post();
		
			if(httpformpost.isConnected()){
				// Each match yields the two quoted arguments of a sendoid('a', 'b') call.
				SearchResultList searchresultlist = new SearchResultList("sendoid\\('([^'\"]*)', '([^'\"]*)'\\)",httpformpost.getResponse());
				orgIdx = searchresultlist.getResults();
				httpformpost.close();
				
				Object selectedValue = JOptionPane.showInputDialog(null,"選擇機關單位名稱","機關單位列表", JOptionPane.INFORMATION_MESSAGE,null,orgIdx.toArray(),null);
				
				// Only the text before the first space is copied; an entry "A123 Name" puts "A123"
				// in the parent field.
				parentTextField.setText(selectedValue.toString().split(" ")[0]);
				this.setVisible(false);
			}
		}catch(Exception ex){
		}
	}
}
