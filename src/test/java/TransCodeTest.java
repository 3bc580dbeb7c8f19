import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.TransCode_String;
import utils.SearchText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window as main builds it: real buttons, real dialogs. A modal dialog blocks the event
 * thread, so buttons are pressed with invokeLater and the dialog is looked up from the test thread.
 * The conversions go to the stand-in service in stubs/.
 */
public class TransCodeTest {
	private static final String TEXT = "中文轉碼測試\nabc\n";
	/**
	 * This is the display order of both encoding lists. The registry test expects this same whole
	 * list when one registry entry has no DisplayName.
	 */
	private static final List<String> NAMES = Arrays.asList("CNS(八個英數字表示法)", "大五碼+CNS(標籤表示法)", "CNS(Binary+Base64)", "CNS_UTF8",
			"CNS(Binary型式)", "戶政EUC", "大五碼", "UTF16", "財稅交換碼", "稅務碼", "工商碼", "電信碼");
	private TransCode frame;
	private JTabbedPane tabs;

	/**
	 * This runs once for the class, because a second start on the same port would fail to bind.
	 */
	@BeforeClass
	public static void startService() throws Exception{
		TransCodeService.main(new String[0]);
	}

	@Before
	public void open() throws Exception{
		frame = new TransCode("字碼轉換工具");
		frame.setVisible(true);
		tabs = all(frame, JTabbedPane.class).get(0);
	}

	@After
	public void close() throws Exception{
		// Every window is disposed, dialogs included, and on the event thread, so nothing left by
		// a failed test stays showing into the next test.
		SwingUtilities.invokeAndWait(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void startShowsThreeTabsAndTheEncodingLists(){
		assertEquals("字串轉碼", tabs.getTitleAt(0).trim());
		assertEquals("文件轉碼", tabs.getTitleAt(1).trim());
		assertEquals("離線文字檔轉碼", tabs.getTitleAt(2).trim());
		assertEquals(NAMES, items(tab(0)));
		all(tab(0), JComboBox.class).get(0).setSelectedItem("大五碼");
		// The list shows display names, but the form field receives the code value: 大五碼 gives
		// BIG5.
		assertEquals("BIG5", ((TransCode_String)tab(0)).getField("frm_SrcCodeType"));
	}

	@Test
	public void aRegistryCodeWithoutANameGivesTheWholeFallbackList() throws Exception{
		File dir = Files.createTempDirectory("registry").toFile();
		File registry = new File(dir, "registry.xml");
		Files.write(registry.toPath(), "<Registry><Code><DisplayName>大五碼</DisplayName><CodeName>BIG5</CodeName></Code><Code><CodeName>UTF16</CodeName></Code></Registry>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "init.properties").toPath(), ("Registryxml=" + registry.getPath()).getBytes(StandardCharsets.ISO_8859_1));
		// EncodeList reads the init bundle its own class loader finds, so it is loaded again with this one first
		URL[] path = {dir.toURI().toURL(), SearchText.class.getProtectionDomain().getCodeSource().getLocation(),
				org.jdom.Document.class.getProtectionDomain().getCodeSource().getLocation()};
		// With the platform loader as parent, the test's class path supplies neither EncodeList
		// nor init.properties. The jdom location is listed because that loader cannot see it.
		try(URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())){
			// NAMES.equals holds only if the instance is a List with these items in this order.
			assertEquals(NAMES, loader.loadClass("utils.EncodeList").getConstructor().newInstance());
		}
	}

	@Test
	public void resetEmptiesAllThreeTabs() throws Exception{
		for(int i = 0; i < 3; i++)
			for(JTextField f : all(tab(i), JTextField.class))
				f.setText("A672");
		// The fields were set directly, but reset runs through invokeAndWait so the checks below
		// see its result.
		SwingUtilities.invokeAndWait(() -> button(frame, "重新設定").doClick());
		for(int i = 0; i < 3; i++)
			for(JTextField f : all(tab(i), JTextField.class))
				assertEquals("", f.getText());
	}

	@Test
	public void browsePutsTheChosenFileInThePath() throws Exception{
		File chosen = File.createTempFile("chosen", ".txt");
		// The chooser is modal, so the press is queued and the chooser is found from this thread.
		press(button(tab(1), "瀏覽..."));
		choose(chosen);
		assertEquals(chosen.getPath(), field(1, 0).getText());
	}

	@Test
	public void submitWarnsOfWhatIsMissing() throws Exception{
		assertTrue(submit(0).contains("轉碼字串"));
		assertTrue(submit(1).contains("檔案位置"));
		// Each case fills just enough to get past the other checks, so the warning names the one
		// thing still wrong. Field 5 of the offline tab is the e-mail.
		field(1, 0).setText(new File("no such file").getAbsolutePath());
		assertTrue(submit(1).contains("無法夾帶檔案"));
		field(2, 0).setText(File.createTempFile("offline", ".txt").getPath());
		assertTrue(submit(2).contains("E-mail"));
		field(2, 0).setText(new File("no such file").getAbsolutePath());
		field(2, 5).setText("tester@example.com");
		assertTrue(submit(2).contains("無法夾帶檔案"));
	}

	@Test
	public void stringTabShowsTheConvertedCode() throws Exception{
		// The EUC result is four bytes per character with an 8E A1 prefix. The two EUC characters
		// in the second case become two UTF-16 units, which is eight hex digits.
		assertEquals("8EA1C7F3", convert("A672", "大五碼", "戶政EUC"));
		assertEquals("5B574E2D", convert("8EA1C7F38EA1C4E3", "戶政EUC", "UTF16"));
	}

	@Test
	public void stringTabShowsWhatTheServiceCannotConvert() throws Exception{
		// These replies carry a message instead of a code: the first names the target code, and
		// the second echoes the odd-length input "A67".
		assertTrue(convert("A672", "大五碼", "財稅交換碼").contains("TAX"));
		assertTrue(convert("A67", "大五碼", "UTF16").contains("A67"));
	}

	/**
	 * "a*" on "baa" matches "" at 0 and then "aa". The timeout makes a search that fails to
	 * advance after an empty match fail instead of hanging.
	 */
	@Test(timeout = 10000)
	public void searchTextMovesOnAfterAnEmptyMatch(){
		assertEquals(Arrays.asList("", "aa"), new SearchText("a*", "baa").getResults());
	}

	@Test
	public void documentTabShowsAndSavesTheConvertedFile() throws Exception{
		File saved = File.createTempFile("saved", ".txt");
		String uploaded = source(1).getCanonicalPath();
		press(button(frame, "進行轉碼"));
		JDialog result = dialog("轉碼結果");
		// the upload is done: no descriptor of this process is left open on the file
		for(File fd : new File("/proc/self/fd").listFiles())
			assertFalse(uploaded.equals(fd.getCanonicalPath()));
		String shown = all(result, JTextArea.class).get(0).getText();
		assertEquals(TEXT.replace("\n", "\r\n"), shown);
		press(button(result, "另存檔案"));
		choose(saved);
		// the program saves in the platform's charset
		assertArrayEquals(shown.getBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void offlineTabLeavesTheConvertedFileForTheAddress() throws Exception{
		// The nanoTime suffix gives a fresh outbox folder, so sent[0] is the one file this run
		// leaves.
		String email = "測試" + System.nanoTime() + "@example.com";
		source(2);
		field(2, 5).setText(email);
		press(button(frame, "進行轉碼"));
		// The success dialog appears only after the reply, by which time the file is in the
		// outbox.
		assertTrue(dismiss(dialog("轉碼結果")).contains("成功"));
		File[] sent = new File("outbox", email).listFiles();
		assertArrayEquals(TEXT.getBytes("Big5"), Files.readAllBytes(sent[0].toPath()));
	}

	@Test
	public void organSearchListsTheMatchesAndFillsTheChosenCode() throws Exception{
		press(button(tab(0), "選擇機關"));
		JDialog search = dialog("機關名稱搜尋");
		all(search, JTextField.class).get(0).setText("市政府");
		press(button(search, "送出查詢"));
		JDialog organs = dialog("機關單位列表");
		assertEquals(Arrays.asList("B0100 臺北市政府", "B0200 高雄市政府"), items(organs));
		pick(organs, "B0100 臺北市政府");
		assertEquals("B0100", field(0, 1).getText());
		// Picking a unit also closes the search dialog.
		assertFalse(search.isVisible());

		// The same search dialog object is shown again. Both toggles are clicked in one
		// event-thread task so that both apply before the query.
		press(button(tab(0), "選擇機關"));
		all(search, JTextField.class).get(0).setText("王小明");
		SwingUtilities.invokeAndWait(() -> {
			button(search, "精確搜尋").doClick();
			button(search, "搜尋全民字庫").doClick();
		});
		press(button(search, "送出查詢"));
		JDialog holders = dialog("機關單位列表");
		assertEquals(Arrays.asList("P0001 王小明"), items(holders));
		dismiss(holders);
	}

	@Test
	public void subUnitSearchListsTheOrgansUnitsAndFillsTheChosenCode() throws Exception{
		tabs.setSelectedIndex(1);
		// The organ code in field 1 selects the sub-unit list, and the chosen code goes to field
		// 2.
		field(1, 1).setText("B0100");
		press(button(tab(1), "下轄單位"));
		JDialog units = dialog("下轄單位列表");
		assertEquals(Arrays.asList("B0101 臺北市政府民政局", "B0102 臺北市政府財政局"), items(units));
		pick(units, "B0102 臺北市政府財政局");
		assertEquals("B0102", field(1, 2).getText());
	}

	/** Converts the code on the string tab and returns the 轉碼結果 shown. */
	private String convert(String code, String src, String des) throws Exception{
		field(0, 0).setText(code);
		all(tab(0), JComboBox.class).get(0).setSelectedItem(src);
		all(tab(0), JComboBox.class).get(1).setSelectedItem(des);
		press(button(frame, "進行轉碼"));
		JDialog result = dialog("轉碼結果");
		String shown = all(result, JTextField.class).get(0).getText();
		dismiss(result);
		return shown;
	}

	/** Writes TEXT in UTF-8 and sets file tab i to convert it from CNS_UTF8 to 大五碼. */
	private File source(int i) throws Exception{
		File source = File.createTempFile("source", ".txt");
		Files.write(source.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
		tabs.setSelectedIndex(i);
		field(i, 0).setText(source.getPath());
		all(tab(i), JComboBox.class).get(0).setSelectedItem("CNS_UTF8");
		all(tab(i), JComboBox.class).get(1).setSelectedItem("大五碼");
		return source;
	}

	/** Presses 進行轉碼 on tab i and returns the text of the 警告 dialog, which it closes. */
	private String submit(int i) throws Exception{
		tabs.setSelectedIndex(i);
		press(button(frame, "進行轉碼"));
		return dismiss(dialog("警告"));
	}

	/** The items of the first list in c. */
	private static List<Object> items(Container c){
		JComboBox list = all(c, JComboBox.class).get(0);
		List<Object> items = new ArrayList<Object>();
		for(int i = 0; i < list.getItemCount(); i++)
			items.add(list.getItemAt(i));
		return items;
	}

	/** Chooses the item in a list dialog with its OK button, and waits until the program has used it. */
	private static void pick(JDialog d, Object item) throws Exception{
		all(d, JComboBox.class).get(0).setSelectedItem(item);
		// The OK text comes from UIManager, so the lookup works under any locale. The empty
		// invokeAndWait lets events queued by the click run first.
		SwingUtilities.invokeAndWait(button(d, UIManager.getString("OptionPane.okButtonText"))::doClick);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Chooses the file in the file chooser that is showing, and waits until the program has used it. */
	private static void choose(File f) throws Exception{
		JFileChooser chooser = null;
		// This polls up to 100 times at 100 ms, which is about ten seconds.
		for(int n = 0; chooser == null && n < 100; n++, Thread.sleep(100))
			for(Window w : Window.getWindows())
				if(w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					chooser = all(w, JFileChooser.class).get(0);
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(f);
			shown.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {});
	}

	private JPanel tab(int i){
		return (JPanel)tabs.getComponentAt(i);
	}

	/** The j-th text field of tab i, in the order the tab lays them out. */
	private JTextField field(int i, int j){
		return all(tab(i), JTextField.class).get(j);
	}

	private static void press(AbstractButton b){
		// invokeAndWait here would block the test until a modal dialog closed.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits up to ten seconds for a showing dialog with this title. */
	private static JDialog dialog(String title) throws Exception{
		for(int n = 0; n < 100; n++){
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
					return (JDialog)w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Closes the dialog and returns the texts of its labels and text fields. */
	private static String dismiss(JDialog d) throws Exception{
		StringBuilder text = new StringBuilder();
		for(JLabel l : all(d, JLabel.class))
			text.append(l.getText()).append('\n');
		for(JTextComponent t : all(d, JTextComponent.class))
			text.append(t.getText()).append('\n');
		SwingUtilities.invokeAndWait(d::dispose);
		return text.toString();
	}

	private static AbstractButton button(Container c, String text){
		for(AbstractButton b : all(c, AbstractButton.class))
			if(text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * The search is depth-first in component order, which fixes the indexes used by field().
	 * Container c itself is not included.
	 */
	private static <T> List<T> all(Container c, Class<T> type){
		List<T> found = new ArrayList<T>();
		for(Component child : c.getComponents()){
			if(type.isInstance(child))
				found.add(type.cast(child));
			if(child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}
}
