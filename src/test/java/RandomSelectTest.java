/*
 * Exercises the RandomSelect window end to end through its menus, buttons and dialogs, and reads
 * its fields directly to check the results. Each test gets a fresh window in start, and close
 * disposes every window afterwards. Helpers run GUI work on the event dispatch thread through edt,
 * and poll with waitFor for results that arrive later, such as the end of a Go click or a dialog
 * opening. Pictures are small white JPEGs in a temporary folder, so pixel colours show dimming and
 * framing. One test runs main in a child JVM to read its exit status.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that RandomSelect.main builds, under Xvfb, as a user would.
 */
public class RandomSelectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	RandomSelect rs;
	
	@Before
	public void start() {
		// Frame.getFrames also lists frames disposed by earlier tests, so only the showing one is
		// kept; if none shows, rs stays null and the test fails.
		RandomSelect.main(new String[0]);
		for(Frame f:Frame.getFrames()) {
			if(f.isShowing()) rs = (RandomSelect) f;
		}
	}
	
	@After
	public void close() throws Exception {
		for(Window w:Window.getWindows()) {
			// Disposing dialogs too leaves the next test's window as the only showing frame.
			edt(w::dispose);
		}
	}
	
	@Test
	public void startShowsHelpPageAndDisabledGo() {
		assertEquals("Random Select v0.2a (06/10/2024)", rs.getTitle());
		assertEquals("File", rs.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", rs.getJMenuBar().getMenu(1).getText());
		assertTrue(find(rs.gridpanel, JLabel.class, "How To Use") != null);
		assertFalse(rs.nxt_button.isEnabled());
		assertNotNull(button("pound").getIcon());
		assertNotNull(button("playasia").getIcon());
	}
	
	@Test
	public void openLoadsChosenPicturesAndCancelKeepsThem() throws Exception {
		File dir = pictures(3);
		open(dir, "OK");
		assertEquals(3, rs.gridpanel.getComponentCount());
		assertTrue(rs.gridpanel.getComponent(0) instanceof JLabel);
		assertTrue(rs.nxt_button.isEnabled());
		Container grid = rs.gridpanel;
		// assertSame checks that Cancel keeps the very same grid panel object rather than a
		// rebuilt one.
		open(dir, "Cancel");
		assertSame(grid, rs.gridpanel);
		assertEquals(3, rs.loaded_txt.size());
		assertTrue(rs.nxt_button.isEnabled());
	}
	
	@Test
	public void openDropsFilesThatAreNoPictures() throws Exception {
		File dir = pictures(2);
		// A broken JPEG makes read throw, a text file makes it return null
		Files.write(new File(dir, "broken.jpg").toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff});
		Files.writeString(new File(dir, "notes.jpg").toPath(), "notes");
		open(dir, "OK");
		assertEquals(2, rs.gridpanel.getComponentCount());
		ArrayList<String> names = new ArrayList<String>(rs.friendly_txt);
		names.sort(null);
		assertEquals(Arrays.asList("pic0.jpg", "pic1.jpg"), names);
		assertTrue(rs.nxt_button.isEnabled());
		// After these deletes only the two unreadable files remain, so the load finds no pictures
		// and Go must stay disabled.
		new File(dir, "pic0.jpg").delete();
		new File(dir, "pic1.jpg").delete();
		open(dir, "OK");
		assertEquals(0, rs.gridpanel.getComponentCount());
		assertFalse(rs.nxt_button.isEnabled());
	}
	
	@Test
	public void goFramesEachPictureInOrderThenRestarts() throws Exception {
		open(pictures(2), "OK");
		for(int i=0;i<2;i++) {
			// Each click frames order[i]. The centre pixel (3,3) stays white while the corner
			// (0,0) turns green, and the picture chosen before is dimmed to 0x7f7f7f.
			edt(rs.nxt_button::doClick);
			assertEquals("Deciding...", rs.info_label.getText());
			waitFor(rs.nxt_button::isEnabled);
			int k = rs.order[i];
			assertEquals(rs.friendly_txt.get(k), rs.info_label.getText());
			assertEquals(0x00ff00, pixel(k, 0) & 0xffffff);
			assertEquals(0xffffff, pixel(k, 3) & 0xffffff);
			if(i>0) assertEquals(0x7f7f7f, pixel(rs.order[i-1], 3) & 0xffffff);
		}
		// With both pictures chosen, a third click only asks for a restart, and a fourth resets
		// every label to its unaltered image.
		edt(rs.nxt_button::doClick);
		assertEquals("Click to restart!", rs.info_label.getText());
		assertEquals(0x7f7f7f, pixel(rs.order[1], 3) & 0xffffff);
		edt(rs.nxt_button::doClick);
		assertEquals("Click the button to start!", rs.info_label.getText());
		for(int x=0;x<2;x++) assertSame(rs.img[x], ((ImageIcon) rs.label[x].getIcon()).getImage());
	}
	
	@Test
	public void aboutNamesAuthorVersionAndUrl() throws Exception {
		// invokeLater rather than invokeAndWait, so the test thread can poll for the dialog while
		// the click is still running.
		SwingUtilities.invokeLater(() -> rs.getJMenuBar().getMenu(1).getItem(0).doClick());
		waitFor(() -> dialog() != null);
		String text = (String) find(dialog(), JOptionPane.class, null).getMessage();
		assertEquals("Random Select by Sample Dev\n\nv0.2a (06/10/2024)\n\nhttps://apps.example", text);
	}
	
	@Test
	public void linkButtonsOpenTheirUrlInTheBrowser() throws Exception {
		// A browser stand-in for GIO: a handler for http(s) links that records each URL.
		File log = tmp.newFile("urls.txt");
		// The script appends each URL it gets to the log, the desktop entry declares it for https
		// links, and mimeapps.list makes it the default. XDG_DATA_HOME and XDG_CONFIG_HOME must be
		// set.
		File rec = tmp.newFile("rec.sh");
		Files.writeString(rec.toPath(), "#!/bin/sh\necho \"$1\" >> " + log + "\n");
		rec.setExecutable(true);
		File apps = new File(System.getenv("XDG_DATA_HOME"), "applications");
		apps.mkdirs();
		Files.writeString(new File(apps, "rec.desktop").toPath(), "[Desktop Entry]\nType=Application\n" +
				"Name=rec\nExec=" + rec + " %u\nMimeType=x-scheme-handler/https;\n");
		File config = new File(System.getenv("XDG_CONFIG_HOME"));
		config.mkdirs();
		Files.writeString(new File(config, "mimeapps.list").toPath(),
				"[Default Applications]\nx-scheme-handler/https=rec.desktop\n");
		for(String k:new String[] {"homepage", "pound", "playasia"}) edt(button(k)::doClick);
		// Links open asynchronously, so the test waits for three logged lines and then sorts them,
		// because their order is not fixed.
		waitFor(() -> lines(log).size() == 3);
		ArrayList<String> urls = lines(log);
		urls.sort(null);
		assertEquals(Arrays.asList("https://apps.example", rs.url[rs.adnum],
				"https://www.topcashback.co.uk/ref/REFERRAL_ID"), urls);
	}
	
	@Test
	public void exitEndsTheProgramWithStatusZero() throws Exception {
		// Runs this class's main in a new JVM on the same class path, with its output discarded.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "RandomSelectTest").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Only the Exit item can give 0 here; otherwise main's fallback ends the JVM with 1.
		assertEquals(0, p.waitFor());
	}
	
	/** Run by exitEndsTheProgramWithStatusZero in its own JVM: clicks File > Exit. */
	public static void main(String arg[]) throws Exception {
		RandomSelect.main(arg);
		Frame f[] = Frame.getFrames();
		SwingUtilities.invokeLater(() -> ((RandomSelect) f[0]).getJMenuBar().getMenu(0).getItem(2).doClick());
		// If Exit fails to end the JVM, the sleep and exit(1) turn that into a failing status
		// instead of a hang.
		Thread.sleep(20000);
		System.exit(1);
	}
	
	@Test
	public void gridHasRowsTimesRowsPlusOneCells() throws Exception {
		// Adds the seven paths directly, bypassing the dialog.
		for(File k:pictures(7).listFiles()) rs.loaded_txt.add(k.getPath());
		edt(rs::load_files);
		GridLayout grid = (GridLayout) rs.gridpanel.getLayout();
		// Seven pictures need 3 × (3 + 1) = 12 cells, since 2 × 3 = 6 is too few.
		assertEquals(3, grid.getRows());
		assertEquals(4, grid.getColumns());
	}
	
	@Test
	public void dimGreysAndBorderFramesACopy() throws Exception {
		rs.img = new BufferedImage[] {white()};
		rs.label = new JLabel[] {new JLabel()};
		edt(() -> rs.dim_lazy(0));
		assertEquals(0x7f7f7f, pixel(0, 3) & 0xffffff);
		edt(() -> rs.border_lazy(0));
		// On the 6×6 copy, (1,1) and (4,4) are green while (2,2) stays white, so the frame is two
		// pixels thick. The pixel read from img[0] shows that the source is unchanged.
		assertEquals(0x00ff00, pixel(0, 1) & 0xffffff);
		assertEquals(0x00ff00, pixel(0, 4) & 0xffffff);
		assertEquals(0xffffff, pixel(0, 2) & 0xffffff);
		assertEquals(0xffffff, rs.img[0].getRGB(0, 0) & 0xffffff);
	}
	
	@Test
	public void jumbleKeepsEveryIndexOnce() {
		rs.order = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		rs.jumble();
		// Sorting the shuffled array must give back 0 to 9, so jumble only permutes.
		int sorted[] = rs.order.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, sorted);
	}
	
	/** Clicks File > Open..., shows dir in AWT's own FileDialog, selects every file and presses button. */
	void open(File dir, String button) throws Exception {
		// invokeLater because the click waits until the file dialog closes.
		SwingUtilities.invokeLater(() -> rs.getJMenuBar().getMenu(0).getItem(0).doClick());
		waitFor(() -> dialog() instanceof FileDialog);
		FileDialog fd = (FileDialog) dialog();
		edt(() -> {
			fd.setDirectory(dir.getPath());
			// Selects every listed file in the multiple-mode List and fires the chosen button's
			// action event.
			List files = find(fd, List.class, "multiple");
			for(int x=0;x<files.getItemCount();x++) files.select(x);
			Button b = find(fd, Button.class, button);
			b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		});
		// The empty edt call then flushes the events queued as the dialog closes, so the load has
		// finished before any asserts.
		waitFor(() -> !fd.isShowing());
		edt(() -> {});
	}
	
	File pictures(int n) throws Exception {
		File dir = tmp.newFolder();
		// A uniform white picture is still read back as white despite JPEG compression.
		for(int x=0;x<n;x++) ImageIO.write(white(), "jpg", new File(dir, "pic" + x + ".jpg"));
		return dir;
	}
	
	static BufferedImage white() {
		BufferedImage b = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
		for(int x=0;x<6;x++) for(int y=0;y<6;y++) b.setRGB(x, y, 0xffffff);
		return b;
	}
	
	/** The pixel at (d, d) of the picture label x shows now. */
	int pixel(int x, int d) {
		// Assumes the label's icon wraps a BufferedImage.
		return ((BufferedImage) ((ImageIcon) rs.label[x].getIcon()).getImage()).getRGB(d, d);
	}
	
	JButton button(String command) {
		return find(rs, JButton.class, command);
	}
	
	static Window dialog() {
		for(Window w:Window.getWindows()) {
			if((w instanceof JDialog || w instanceof FileDialog) && w.isShowing()) return w;
		}
		return null;
	}
	
	/** The first c of type t that shows key (a label's text, a button's command, "multiple" for a list). */
	static <T> T find(Container c, Class<T> t, String key) {
		for(Component k:c.getComponents()) {
			// A null key matches any component of type t. A List matches in multiple mode whatever
			// the key.
			if(t.isInstance(k) && (key == null
					|| k instanceof JLabel && ((JLabel) k).getText().contains(key)
					|| k instanceof AbstractButton && ((AbstractButton) k).getActionCommand().equals(key)
					|| k instanceof Button && ((Button) k).getLabel().equals(key)
					|| k instanceof List && ((List) k).isMultipleMode())) return t.cast(k);
			// Searches depth-first and returns the first match found.
			if(k instanceof Container) {
				T r = find((Container) k, t, key);
				if(r != null) return r;
			}
		}
		return null;
	}
	
	static ArrayList<String> lines(File f) {
		try {
			return new ArrayList<String>(Files.readAllLines(f.toPath()));
		}catch(Exception e) {
			// A missing or unreadable file yields an empty list, so waitFor keeps polling.
			return new ArrayList<String>();
		}
	}
	
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
	
	static void waitFor(BooleanSupplier ok) throws Exception {
		// Polls up to 200 × 50 ms = 10 s, then asserts once more so a timeout fails the test.
		for(int x=0;x<200 && !ok.getAsBoolean();x++) Thread.sleep(50);
		assertTrue(ok.getAsBoolean());
	}
}
