/*
 * Swing panel holding one required text input, two encoding combo boxes and two pairs of text
 * fields, each field with a lookup button. The constructor reads title-image settings from the
 * "init" resource bundle and then calls paint(), which lays out eleven rows and creates every form
 * field. Callers read values through getField and validate them with checkRequire. The four lookup
 * buttons send their action commands back to actionPerformed, which points the shared OrgSearch or
 * SnAction at the matching text fields. rePaint() throws away and recreates all components, so the
 * frm_* fields always refer to the most recent build.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import utils.EncodeList;

public class TransCode_String
    extends JPanel implements ActionListener {
  private static final long serialVersionUID = 1L;
  private JScrollPane tmpScrollPane = null;
  /**
   * A single search instance serves both organ buttons; actionPerformed switches its target text
   * field before each display.
   */
  private OrgSearch orgsearch = new OrgSearch();

  //form fields
  private JTextField frm_InCode = null;
  /**
   * The combo boxes are created in paint(), not here, so they are null until paint() has run.
   */
  private JComboBox frm_SrcCodeType = null;
  private JTextField frm_SrcOrgan = null;
  private JTextField frm_SrcSn = null;
  private JComboBox frm_DesCodeType = null;
  private JTextField frm_DesOrgan = null;
  private JTextField frm_DesSn = null;

  //title image settings
  protected String TransTitleImage = new String("");
  /**
   * These are filled from the bundle in the constructor and passed as the target size to
   * getScaledInstance when the title image is built.
   */
  protected int TransTitleImageWidth,
      TransTitleImageHeight;

  //available encodings
  protected EncodeList encodelist = new EncodeList();

  public TransCode_String() {
    //read title image settings from init.properties
    ResourceBundle resource =null;
    try {
      // If the bundle cannot be loaded, the constructor returns here and paint() is never called,
      // so the panel stays empty and every frm_* field stays null.
      resource = ResourceBundle.getBundle("init");
    }
    catch (Exception e) {
      System.out.println(
          "ChangeCharSet.ChangeCharSet() - \u8b80\u53d6init.properties\u5931\u6557: " +
          e.getMessage());
      e.printStackTrace();
      return;
    }

    TransTitleImage = resource.getString("TransTitleImage");
    // A missing key makes getString throw MissingResourceException, and a non-numeric size makes
    // parseInt throw NumberFormatException; neither is caught, so the panel is not constructed.
    TransTitleImageWidth = Integer.parseInt(resource.getString(
        "TransTitleImageWidth"));
    TransTitleImageHeight = Integer.parseInt(resource.getString(
        "TransTitleImageHeight"));
    this.paint();
  }

  //builds the form
  public void paint() {
    JPanel SubPanel = null;

    JPanel rowPanel = null;

    JLabel tempLabel = null;
    JButton tempButton = null;

    // One layout object is shared by all label-plus-input rows and sets a 30-pixel horizontal gap
    // between the label and the input group.
    FlowLayout oLayout = new FlowLayout(FlowLayout.LEFT, 30, 0);

    // Each combo box gets its own EncodeList. getField indexes encodelist.getAllCodeValues() with
    // the selected index, so these entries must line up by position with that array.
    frm_SrcCodeType = new JComboBox(new EncodeList());
    frm_DesCodeType = new JComboBox(new EncodeList());

    // The count must match the rows added below: the title image plus the rows marked 1, 2, 3.1,
    // 3.2, 3.3.1, 3.3.2, 4.1, 4.2, 4.3.1 and 4.3.2 make 11. Sections 3.3.3 and 4.3.3 go into the
    // panel of the row before them and add no rows of their own.
    setLayout(new GridLayout(11, 1));
    //title image
    ImageIcon imageicon = new ImageIcon(TransTitleImage);
    imageicon.setImage(imageicon.getImage().getScaledInstance(
        TransTitleImageWidth, TransTitleImageHeight, Image.SCALE_DEFAULT));
    this.add(new JLabel(imageicon));

    //1
    SubPanel = new JPanel();
    SubPanel.setLayout(new GridLayout(1, 2));
    SubPanel.add(
        tempLabel = new JLabel(
            "\u8acb\u4ee5\u82f1\u6578\u5b57\u8f38\u5165\u6b32\u8f49\u63db\u4e4b\u5b57\u4e32\u5167\u78bc\uff0c\u5982\uff1a\u5927\u4e94\u78bc(A672)\u3001\u6236\u653fEUC(8EA1C7F3) "));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    this.add(SubPanel);

    //2
    SubPanel = new JPanel();
    SubPanel.setLayout(oLayout);
    SubPanel.add(
        tempLabel = new JLabel("\u8f49\u78bc\u5b57\u4e32\uff1a"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    tempLabel.setPreferredSize(new Dimension(90, 20));
    tempLabel.setForeground(Color.RED);

    frm_InCode = new JTextField("", 30);
    SubPanel.add(
        frm_InCode);
    frm_InCode.setFont(new Font(null, Font.BOLD, 12));
    frm_InCode.setHorizontalAlignment(SwingConstants.LEFT);

    this.add(SubPanel);

    //3.1
    SubPanel = new JPanel();
    SubPanel.setLayout(new GridLayout(1, 2));
    SubPanel.add(
        tempLabel =
        new JLabel("\u8acb\u70ba\u6b32\u8f49\u63db\u4e4b\u5b57\u4e32\u9078\u64c7\u4e00\u7a2e\u7de8\u78bc\u683c\u5f0f"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);

    this.add(SubPanel);

    //3.2
    SubPanel = new JPanel();
    SubPanel.setLayout(oLayout);
    SubPanel.add(
        tempLabel = new JLabel("\u4f86\u6e90\u7de8\u78bc\uff1a"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    tempLabel.setPreferredSize(new Dimension(90, 20));
    tempLabel.setForeground(Color.RED);

    // The combo box sits inside a scroll pane instead of being added directly.
    tmpScrollPane = new JScrollPane(frm_SrcCodeType);
    SubPanel.add(tmpScrollPane);

    this.add(SubPanel);

    //3.3.1
    SubPanel = new JPanel();
    SubPanel.setLayout(new GridLayout(1, 2));
    SubPanel.add(
        tempLabel =
        new JLabel("\u82e5\u6b32\u8f49\u63db\u4e4b\u5b57\u4e32\u70ba\u7279\u5b9a\u6a5f\u95dc\u6216\u500b\u4eba\u4e4b\u9020\u5b57\u96c6\u6216\u5176\u4e0b\u8f44\u55ae\u4f4d\u8acb\u6309\u9375\u641c\u5c0b\u9078\u53d6(\u975e\u5fc5\u8981)"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    this.add(SubPanel);

    //3.3.2
    SubPanel = new JPanel();
    SubPanel.setLayout(oLayout);

    SubPanel.add(
        tempLabel = new JLabel("\u4f86\u6e90\u6a5f\u95dc\uff1a"));
    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    tempLabel.setPreferredSize(new Dimension(90, 20));


    // This inner panel uses zero gaps, so the text field and its button stay next to each other
    // while the outer layout keeps its 30-pixel spacing.
    rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    frm_SrcOrgan = new JTextField("", 10);
    rowPanel.add(
        frm_SrcOrgan);
    frm_SrcOrgan.setFont(new Font(null, Font.PLAIN, 12));
    frm_SrcOrgan.setHorizontalAlignment(SwingConstants.LEFT);

    rowPanel.add(
        tempButton = new JButton("\u9078\u64c7\u6a5f\u95dc"));
    SubPanel.add(rowPanel);
    tempButton.addActionListener(this);
    // actionPerformed dispatches on this command string, so it must match the literal checked
    // there.
    tempButton.setActionCommand("SrcOrgan");

    tempButton.setFont(new Font(null, Font.PLAIN, 12));
    tempButton.setHorizontalAlignment(SwingConstants.CENTER);

    //3.3.3
    frm_SrcSn = new JTextField("", 10);
    rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    rowPanel.add(
        frm_SrcSn);

    frm_SrcSn.setFont(new Font(null, Font.PLAIN, 12));
    frm_SrcSn.setHorizontalAlignment(SwingConstants.LEFT);

    rowPanel.add(
        tempButton = new JButton("\u4e0b\u8f44\u55ae\u4f4d"));
    tempButton.addActionListener(this);
    tempButton.setActionCommand("SrcSn");

    tempButton.setFont(new Font(null, Font.PLAIN, 12));
    tempButton.setHorizontalAlignment(SwingConstants.CENTER);

    SubPanel.add(rowPanel);

    this.add(SubPanel);

    //4.1
    SubPanel = new JPanel();
    SubPanel.setLayout(new GridLayout(1, 2));
    SubPanel.add(
        tempLabel =
        new JLabel("\u8acb\u70ba\u6b32\u8f49\u63db\u4e4b\u7d50\u679c\u9078\u64c7\u4e00\u7a2e\u7de8\u78bc\u683c\u5f0f"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);

    this.add(SubPanel);

    //4.2
    SubPanel = new JPanel();
    SubPanel.setLayout(oLayout);
    SubPanel.add(
        tempLabel = new JLabel("\u76ee\u7684\u7de8\u78bc\uff1a"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    tempLabel.setPreferredSize(new Dimension(90, 20));
    tempLabel.setForeground(Color.RED);

    tmpScrollPane = new JScrollPane(frm_DesCodeType);
    SubPanel.add(tmpScrollPane);

    this.add(SubPanel);

    //4.3.1
    SubPanel = new JPanel();
    SubPanel.setLayout(new GridLayout(1, 2));
    SubPanel.add(
        tempLabel =
        new JLabel("\u82e5\u6b32\u8f49\u63db\u70ba\u7279\u5b9a\u6a5f\u95dc\u6216\u500b\u4eba\u4e4b\u9020\u5b57\u96c6\u6216\u5176\u4e0b\u8f44\u55ae\u4f4d\u7de8\u78bc\u8acb\u6309\u9375\u641c\u5c0b\u9078\u53d6(\u975e\u5fc5\u8981)"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);

    this.add(SubPanel);

    //4.3.2
    SubPanel = new JPanel();
    SubPanel.setLayout(oLayout);
    SubPanel.add(
        tempLabel = new JLabel("\u76ee\u7684\u6a5f\u95dc\u4ee3\u78bc\uff1a"));

    tempLabel.setHorizontalAlignment(SwingConstants.LEFT);
    tempLabel.setVerticalAlignment(SwingConstants.CENTER);
    tempLabel.setPreferredSize(new Dimension(90, 20));

    frm_DesOrgan = new JTextField("", 10);
    rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    rowPanel.add(
        frm_DesOrgan);
    frm_DesOrgan.setFont(new Font(null, Font.PLAIN, 12));
    frm_DesOrgan.setHorizontalAlignment(SwingConstants.LEFT);

    rowPanel.add(
        tempButton = new JButton("\u9078\u64c7\u6a5f\u95dc"));
    tempButton.addActionListener(this);
    tempButton.setActionCommand("DesOrgan");
    tempButton.setFont(new Font(null, Font.PLAIN, 12));
    tempButton.setHorizontalAlignment(SwingConstants.CENTER);

    //4.3.3
    frm_DesSn = new JTextField("", 10);
    // The organ row is added here, before rowPanel is reassigned on the next line; moving this add
    // below the reassignment would drop the organ field and its button from the form.
    SubPanel.add(rowPanel);
    rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    rowPanel.add(
        frm_DesSn);
    frm_DesSn.setFont(new Font(null, Font.PLAIN, 12));
    frm_DesSn.setHorizontalAlignment(SwingConstants.LEFT);

    rowPanel.add(
        tempButton = new JButton("\u4e0b\u8f44\u55ae\u4f4d"));
    tempButton.addActionListener(this);
    tempButton.setActionCommand("DesSn");

    tempButton.setFont(new Font(null, Font.PLAIN, 12));
    tempButton.setHorizontalAlignment(SwingConstants.CENTER);

    SubPanel.add(rowPanel);
    this.add(SubPanel);

    tempLabel = null;
    SubPanel = null;

  }

  /**
   * Returns the value of the named form field; code type fields
   * return the encoding value of the selected entry.
   */
  public String getField(String name) {

    // Names are compared as string literals that match the field variable names. Any other name
    // returns an empty string instead of throwing.
    if (name == "frm_InCode") {
      return frm_InCode.getText();
    }
    else if (name == "frm_SrcCodeType") {
      // The selected index picks the entry from the encoding-value array, so the value returned is
      // the encoding code and not the text shown in the combo box.
      return encodelist.getAllCodeValues()[frm_SrcCodeType.getSelectedIndex()];
    }
    else if (name == "frm_SrcOrgan") {
      return frm_SrcOrgan.getText();
    }
    else if (name == "frm_SrcSn") {
      return frm_SrcSn.getText();
    }
    else if (name == "frm_DesCodeType") {
      return encodelist.getAllCodeValues()[frm_DesCodeType.getSelectedIndex()];
    }
    else if (name == "frm_DesOrgan") {
      return frm_DesOrgan.getText();
    }
    else if (name == "frm_DesSn") {
      return frm_DesSn.getText();
    }
    else {
      return "";
    }

  }

  /**
   * Returns "ok" when all required fields are filled,
   * otherwise the label of the missing field.
   */
  public String checkRequire() {
    // Only the input string is checked; the encodings, organs and sub-units are optional. When the
    // trimmed input is empty, the label text of that field is returned in place of "ok".
    String errmsg = "ok";

    if (getField("frm_InCode").trim().length() == 0) {
      errmsg = "\u8f49\u78bc\u5b57\u4e32";
    }

    return errmsg;
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    //choose source organ
    if (e.getActionCommand() == "SrcOrgan") {

      // The search window writes its selection into whichever field is set here, so the target
      // must be set before setVisible.
      orgsearch.setParentTextField(frm_SrcOrgan);
      orgsearch.setVisible(true);

    }
    //choose target organ
    else if (e.getActionCommand() == "DesOrgan") {
      orgsearch.setParentTextField(frm_DesOrgan);
      orgsearch.setVisible(true);
    }
    //choose subordinate unit
    else if ( (e.getActionCommand() == "SrcSn") ||
              (e.getActionCommand() == "DesSn")) {
      JTextField SearchKey = null;

      JTextField parentTextField = null;
      // Each sub-unit button pairs its side's organ field, which supplies the search key, with its
      // own result field. The organ text is read at the moment of the click, so it reflects
      // whatever is in that field then.
      if (e.getActionCommand() == "SrcSn") {
        SearchKey = frm_SrcOrgan;
        parentTextField = frm_SrcSn;
      }
      else {
        SearchKey = frm_DesOrgan;
        parentTextField = frm_DesSn;
      }
      SnAction.go(SearchKey, parentTextField);

    }
  }

  //rebuilds the form
  public void rePaint() {
    // Everything is removed before rebuilding. Otherwise paint() would append a second set of
    // eleven rows to the 11-row grid. New fields and combo boxes replace the old ones, so anything
    // already typed or selected is lost.
    this.removeAll();
    this.paint();

  }
}
