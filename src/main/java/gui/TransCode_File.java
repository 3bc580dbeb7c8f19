/*
 * Builds a Swing form for picking a file to transcode, its source and target encodings, optional
 * source and target organization and sub-unit codes, and, in the offline build, an e-mail address.
 * The constructor reads title-image settings from the init resource bundle, stores the offline
 * flag and then calls paint, which stacks the rows in a one-column grid and wires every button
 * back to actionPerformed on this panel. actionPerformed routes each button by its action command
 * to the shared OrgSearch dialog, to SnAction.go, or to a file chooser that fills the path field.
 * Callers read values through getField and check them with checkRequire, and rePaint clears and
 * rebuilds the whole form.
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
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import utils.EncodeList;

public class TransCode_File extends JPanel implements ActionListener {


    private static final long serialVersionUID = 1L;


    /**
     * Must be set before paint runs, because paint reads it to choose the grid height and whether
     * to add the e-mail rows.
     */
    private boolean isOffline = false;      // 標識是否為離線版

    /**
     * One dialog per panel, shared by both organization buttons; actionPerformed points it at the
     * source or target field before showing it.
     */
    private OrgSearch orgsearch = new OrgSearch();
    /**
     * Reassigned for each encoding combo, so after paint it holds the pane around the target
     * combo.
     */
    private JScrollPane tmpScrollPane = null;


    // 宣告畫面元件
    private JTextField frm_fileName = null;         // 來源檔路徑
    /**
     * Created in paint together with frm_destEncoding, so rePaint replaces both combos and their
     * selections.
     */
    private JComboBox frm_srcEncoding = null;       // 來源檔編碼

    private JTextField frm_SrcOrgan = null;         // 來源檔機關代碼
    private JTextField frm_SrcSn = null;            // 來源檔下轄單位代碼

    private JComboBox frm_destEncoding = null;      // 目的檔編碼
    private JTextField frm_DesOrgan = null;         // 目的檔機關代碼
    private JTextField frm_DesSn = null;            // 目的檔下轄單位代碼

    private JTextField frm_email = null;            // email


    /**
     * Filled from the init bundle in the constructor; paint loads the icon from this path.
     */
    protected String TransTitleImage = new String("");      // 轉換頁Title Image
    protected int TransTitleImageWidth;                     // 轉換頁Title Image 寬
    protected int TransTitleImageHeight;                    // 轉換頁Title Image 高


    // 編碼清單，用於取得下拉選單所選編碼之值
    protected EncodeList encodelist = new EncodeList();


    /**
     * Constructor
     * @param offline - 是否為離線版
     */
    public TransCode_File(boolean offline) {
        // Only getBundle sits inside the try; a missing key or a non-numeric width or height
        // throws from the lines below and reaches the caller.
        ResourceBundle resource = null;
        try {
            resource = ResourceBundle.getBundle("init");
        } catch (Exception e) {
            System.out.println("ChangeCharSet.ChangeCharSet() - 讀取init.properties失敗: "
                                + e.getMessage());
            e.printStackTrace();
            // Returning here skips paint, so the panel keeps no components and every form field
            // stays null.
            return;
        }

        // 標題圖檔路徑
        TransTitleImage = resource.getString("TransTitleImage");

        // 標題圖檔大小
        TransTitleImageWidth = Integer.parseInt(resource.getString("TransTitleImageWidth"));
        TransTitleImageHeight = Integer.parseInt(resource.getString("TransTitleImageHeight"));

        // Assigned before paint so the layout and the optional e-mail rows follow the flag.
        isOffline = offline;

        // 繪圖
        paint();
    }


    /**
     * 繪圖
     */
    public void paint() {
        JPanel SubPanel;
        JLabel tempLabel;

        try {

            JPanel inputPanel = null;

            // One FlowLayout instance is shared by every labelled input row: left-aligned, 30
            // pixels between components, no vertical gap.
            FlowLayout oLayout = new FlowLayout(FlowLayout.LEFT, 30, 0);

            frm_srcEncoding = new JComboBox(new EncodeList());
            frm_destEncoding = new JComboBox(new EncodeList());


            // Use GridLayout to divide the whole panel
            if(isOffline)
               setLayout(new GridLayout(13,1));
            else
               setLayout(new GridLayout(11,1));


            // 標題
            ImageIcon imageicon = new ImageIcon(TransTitleImage);
            // Resizes the title image to the configured width and height, for example 600 by 60 if
            // the bundle says so, whatever its stored size.
            imageicon.setImage(imageicon.getImage().getScaledInstance(TransTitleImageWidth, TransTitleImageHeight, Image.SCALE_DEFAULT));
            add(new JLabel(imageicon));


            // 請選擇欲轉換格式之檔案
            SubPanel = new JPanel();
            SubPanel.setLayout(new GridLayout(1, 2));
            SubPanel.add(tempLabel = new JLabel("請選擇欲轉換格式之檔案"));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            add(SubPanel);


            // 檔案位置
            SubPanel = new JPanel();
            SubPanel.setLayout(oLayout);
            // Index 0 places the label first; the panel is still empty, so this matches a plain
            // add.
            SubPanel.add(tempLabel = new JLabel("檔案位置："), 0);
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            tempLabel.setPreferredSize( new Dimension( 100, 20 ) );
            tempLabel.setForeground(Color.RED);
            frm_fileName = new JTextField("", 30);
            inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            inputPanel.add(frm_fileName);
            frm_fileName.setFont(new Font(null, Font.BOLD, 12));
            frm_fileName.setHorizontalAlignment(JTextField.LEFT);
            JButton tempButton;
            // This button gets no action command, so its command is its own label and it falls
            // through to the final else of actionPerformed.
            inputPanel.add(tempButton = new JButton("瀏覽..."));
            tempButton.setFont(new Font(null, Font.PLAIN, 12));
            tempButton.setHorizontalAlignment(JButton.CENTER);
            tempButton.addActionListener(this);
            SubPanel.add(inputPanel);
            add(SubPanel);


            // 請為欲轉換之來源字串選擇一種編碼格式
            SubPanel = new JPanel();
            SubPanel.setLayout(new GridLayout(1,2));
            SubPanel.add(tempLabel = new JLabel("請為欲轉換之字串選擇一種編碼格式"));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            add(SubPanel);


            // 來源檔編碼
            SubPanel = new JPanel();
            SubPanel.setLayout(oLayout);
            SubPanel.add(tempLabel = new JLabel("來源檔案格式："));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            tempLabel.setSize(new Dimension( 100, 20 ));
            tempLabel.setForeground(Color.RED);
            // The combo is wrapped in a scroll pane before being added to the row.
            tmpScrollPane = new JScrollPane(frm_srcEncoding);
            SubPanel.add(tmpScrollPane);
            add(SubPanel);


            // 若欲轉換之字串為特定機關或個人所使用之造字集或其下轄單位，請按鍵搜尋選取
            SubPanel = new JPanel();
            SubPanel.setLayout(new GridLayout(1, 2));
            SubPanel.add(tempLabel = new JLabel("若欲轉換之字串為特定機關或個人之造字集或其下轄單位請按鍵搜尋選取(非必要)"));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            add(SubPanel);


            // 來源檔機關代碼
            SubPanel = new JPanel();
            SubPanel.setLayout(oLayout);
            SubPanel.add(tempLabel = new JLabel("來源機關代碼："));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            tempLabel.setSize(new Dimension( 100, 20 ));
            frm_SrcOrgan = new JTextField("", 10);
            inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            inputPanel.add(frm_SrcOrgan);
            frm_SrcOrgan.setFont(new Font(null, Font.PLAIN, 12));
            frm_SrcOrgan.setHorizontalAlignment(JTextField.LEFT);
            inputPanel.add(tempButton = new JButton("選擇機關"));
            SubPanel.add(inputPanel);
            tempButton.addActionListener(this);
            // These command strings are what actionPerformed compares against; renaming one here
            // needs the same change there.
            tempButton.setActionCommand("SrcOrgan");
            tempButton.setFont(new Font(null, Font.PLAIN, 12));
            tempButton.setHorizontalAlignment(JButton.CENTER);


            // 來源檔下轄單位代碼
            frm_SrcSn = new JTextField("", 10);
            inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            inputPanel.add(frm_SrcSn);
            frm_SrcSn.setFont(new Font(null, Font.PLAIN, 12));
            frm_SrcSn.setHorizontalAlignment(JTextField.LEFT);
            inputPanel.add(tempButton = new JButton("下轄單位"));
            tempButton.addActionListener(this);
            // Pairs the source sub-unit button with the source organization field, which
            // actionPerformed uses as the search key.
            tempButton.setActionCommand("SrcSn");
            tempButton.setFont(new Font(null, Font.PLAIN, 12));
            tempButton.setHorizontalAlignment(JButton.CENTER);
            SubPanel.add(inputPanel);
            add(SubPanel);


            // 請為轉換之結果選擇一種編碼格式
            SubPanel = new JPanel();
            SubPanel.setLayout(new GridLayout(1,2));
            SubPanel.add(tempLabel = new JLabel("請為欲轉換之結果選擇一種編碼格式"));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            add(SubPanel);


            // 目的檔編碼
            SubPanel = new JPanel();
            SubPanel.setLayout(oLayout);
            SubPanel.add(tempLabel = new JLabel("目的檔案格式："));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            tempLabel.setSize(new Dimension( 100, 20));
            tempLabel.setForeground(Color.RED);
            tmpScrollPane = new JScrollPane(frm_destEncoding);
            SubPanel.add(tmpScrollPane);
            add(SubPanel);


            // 若欲轉換為特定機關或個人之造字集或其下轄單位編碼請按鍵搜尋選取
            SubPanel = new JPanel();
            SubPanel.setLayout(new GridLayout(1, 2));
            SubPanel.add(tempLabel = new JLabel("若欲轉換為特定機關或個人之造字集或其下轄單位編碼請按鍵搜尋選取(非必要)"));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            add(SubPanel);


            // 目的機關代碼
            SubPanel = new JPanel();
            SubPanel.setLayout(oLayout);
            SubPanel.add(tempLabel = new JLabel("目的機關代碼："));
            tempLabel.setHorizontalAlignment(JLabel.LEFT);
            tempLabel.setVerticalAlignment(JLabel.CENTER);
            tempLabel.setSize(new Dimension( 100, 20));
            frm_DesOrgan = new JTextField("", 10);
            inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            inputPanel.add(frm_DesOrgan);
            frm_DesOrgan.setFont(new Font(null, Font.PLAIN, 12));
            frm_DesOrgan.setHorizontalAlignment(JTextField.LEFT);
            inputPanel.add(tempButton = new JButton("選擇機關"));
            SubPanel.add(inputPanel);
            tempButton.addActionListener(this);
            tempButton.setActionCommand("DesOrgan");
            tempButton.setFont(new Font(null, Font.PLAIN, 12));
            tempButton.setHorizontalAlignment(JButton.CENTER);


            // 目的檔下轄單位代碼
            frm_DesSn = new JTextField("", 10);
            inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            inputPanel.add(frm_DesSn);
            frm_DesSn.setFont(new Font(null, Font.PLAIN, 12));
            frm_DesSn.setHorizontalAlignment(JTextField.LEFT);
            inputPanel.add(tempButton = new JButton("下轄單位"));
            tempButton.addActionListener(this);
            // Pairs the target sub-unit button with the target organization field as its search
            // key.
            tempButton.setActionCommand("DesSn");
            tempButton.setFont(new Font(null, Font.PLAIN, 12));
            tempButton.setHorizontalAlignment(JButton.CENTER);
            SubPanel.add(inputPanel);
            add(SubPanel);


            // Use in the offline version
            // email account
            if(isOffline) {

                // 請輸入 E-mail 帳號，轉碼完成將透過此 E-mail 通知您
                SubPanel = new JPanel();
                SubPanel.setLayout(new GridLayout(1,2));
                SubPanel.add(tempLabel = new JLabel("請輸入 E-mail 帳號，轉碼完成將透過此 E-mail 通知您"));
                tempLabel.setHorizontalAlignment(JLabel.LEFT);
                tempLabel.setVerticalAlignment(JLabel.CENTER);
                add(SubPanel);


                // email
                SubPanel = new JPanel();
                SubPanel.setLayout(oLayout);
                SubPanel.add(tempLabel = new JLabel("E-mail："));
                tempLabel.setHorizontalAlignment(JLabel.LEFT);
                tempLabel.setVerticalAlignment(JLabel.CENTER);
                tempLabel.setSize(new Dimension(100, 18));
                tempLabel.setForeground(Color.RED);
                frm_email = new JTextField("", 40);
                SubPanel.add(frm_email);
                frm_email.setFont(new Font(null, Font.PLAIN, 12));
                frm_email.setHorizontalAlignment(JTextField.LEFT);
                add(SubPanel);
            }


        } catch (Exception e) {
            // Any exception while building is logged and the panel keeps only the rows added
            // before the failure.
            System.out.println("ERROR!!!!!!\n\n\n " + e.getMessage());
            e.printStackTrace();
            return;
        }

        tempLabel = null;
        SubPanel = null;

        return;
    }


    /**
     * Fetch the value of certain field.
     * If non, return ""
     */
    public String getField(String name) {

        // Maps a field name to its current value. For the two encodings it takes the combo's
        // selected index and reads the same position in encodelist.getAllCodeValues(), so each
        // EncodeList must list its codes in the same order as the combo items built from it. Any
        // other name yields "".
        if (name == "frm_fileName")
            return frm_fileName.getText();
        else if (name == "frm_srcEncoding")
            return encodelist.getAllCodeValues()[frm_srcEncoding.getSelectedIndex()];
        else if (name == "frm_SrcOrgan")
            return frm_SrcOrgan.getText();
        else if (name == "frm_SrcSn")
            return frm_SrcSn.getText();
        else if (name == "frm_destEncoding")
            return encodelist.getAllCodeValues()[frm_destEncoding.getSelectedIndex()];
        else if (name == "frm_DesOrgan")
            return frm_DesOrgan.getText();
        else if (name == "frm_DesSn")
            return frm_DesSn.getText();
        else if (name == "frm_email")
            return frm_email.getText();
        else
            return "";
    }


    /**
     * Check that the required fields are filled in; return the name of the first empty one.
     * If all are filled in, "ok" is returned.
     * @param checkEmail : 是否檢查 E-mail 帳號，
     *                     離線版的話才需要 E-mail 帳號，故需設定為 true。
     * @return String
     */
    public String checkRequire(boolean checkEmail) {
        // Trimmed, so a path of only spaces counts as empty and returns the label "檔案位置" before
        // the e-mail is looked at.
        if (getField("frm_fileName").trim().length() == 0) {
            return "檔案位置";
        }
        else if (checkEmail && getField("frm_email").trim().length() == 0) { // Use in the offline version
            return "E-mail";
        }
        else {
            // "ok" means the path, and the e-mail when asked, hold at least one non-space
            // character; organization and sub-unit fields are optional and never checked.
            return "ok";
        }

    }


    /**
     * 動作事件
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand() == "SrcOrgan") {
            // 來源檔選擇機關
            orgsearch.setParentTextField(frm_SrcOrgan);
            // The same dialog instance is reused, so the field set just before showing decides
            // where its result belongs.
            orgsearch.setVisible(true);

        } else if (e.getActionCommand() == "DesOrgan") {
            // 目的檔選擇機關
            orgsearch.setParentTextField(frm_DesOrgan);
            orgsearch.setVisible(true);

        } else if (e.getActionCommand() == "SrcSn" ||
                   e.getActionCommand() == "DesSn") {

            // 依機關代碼選取下轄單位
            JTextField SearchKey = null;
            JTextField parentTextField = null;
            if (e.getActionCommand() == "SrcSn") {
                 SearchKey = frm_SrcOrgan;
                 parentTextField = frm_SrcSn;
            } else {
                 SearchKey = frm_DesOrgan;
                 parentTextField = frm_DesSn;
            }
            SnAction.go(SearchKey, parentTextField);

        } else {    // 瀏覽...: 顯示檔案選擇對話盒;選取檔案後設定到來源檔路徑欄

            JFileChooser filedialog = new JFileChooser();
            filedialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The dialog's return value is not checked; only whether a file is selected afterwards
            // decides the update.
            filedialog.showDialog(this, "選取檔案");
            File f = filedialog.getSelectedFile();

            // Only a non-null selection overwrites the path field, so the typed path stays when
            // nothing is chosen.
            if (f != null)
                frm_fileName.setText(f.getPath());

        }
    }


    /**
     * 重新繪製
     */
    public void rePaint() {
        // removeAll must come first, because paint adds every row again and would otherwise append
        // a second full set beneath the first; the rebuild also creates new fields and combos,
        // clearing earlier input.
        removeAll();
        paint();
    }


}
