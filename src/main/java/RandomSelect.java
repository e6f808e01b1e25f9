/*
 * Shows a window where the user opens several picture files, lays them out as a grid of tiles and
 * then picks them one at a time in a shuffled order. The Open menu item fills two parallel lists
 * of paths and display names. load_files reads the pictures and rebuilds the grid, and jumble
 * shuffles the order array of indices into them. Each Go press moves through states kept in
 * current_pos and prev: update_grid frames the current pick in green, earlier picks turn gray, and
 * after the last pick the next press reshuffles and restores every tile. Until pictures are
 * loaded, the centre shows a help page with buttons that open web pages in the system browser.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Acts as its own listener: each button and menu item is given an action command string that
 * actionPerformed switches on.
 */
public class RandomSelect extends JFrame implements ActionListener {
	public static final String prog_name = "Random Select";
	static final String prog_desc = "Selection Tool";
	
	static final String prog_author = "Sample Dev";
	
	static final String prog_version = "v0.2a (06/10/2024)";
	static final String prog_url = "https://apps.example";
	
	Font myfont = new Font("Verdana", Font.PLAIN, 16);
	Font infofont = new Font("Verdana", Font.PLAIN, 12);
	
	/**
	 * Absolute paths of the chosen files, kept index-aligned with friendly_txt, which holds the
	 * bare file names shown in info_label.
	 */
	ArrayList<String> loaded_txt = new ArrayList<String>();
	ArrayList<String> friendly_txt = new ArrayList<String>();
	
	// Shuffled indices into the loaded pictures, in selection order
	
	int order[];
	int tile[] = new int[16];
	
	/**
	 * label[i] shows picture img[i], so the tile for the k-th pick is label[order[k]].
	 */
	JLabel info_label, label[];
	JPanel main = new JPanel(), gridpanel = new JPanel();
	JButton nxt_button;
	
	/**
	 * Position in order of the next pick. 0 to order.length-1 means picking is under way,
	 * order.length means the last pick is showing, and order.length+1 means the next press
	 * restarts.
	 */
	int current_pos = 0;
	/**
	 * Position in order of the most recent pick, or -1 when nothing has been picked since the last
	 * load or shuffle.
	 */
	int prev = -1;
	BufferedImage img[];
	ImageIcon icon[];
	
	/**
	 * pics and url are parallel: the banner image pics[adnum] is loaded from the ads resource
	 * folder, and clicking it opens url[adnum].
	 */
	String pics[] = {"topcashback.png"};
	String url[] = {"https://www.topcashback.co.uk/ref/REFERRAL_ID"};
	
	final int adnum = 0;
	
	/**
	 * make_gui builds and shows the frame, so the title is set afterwards; no pictures exist until
	 * Open is used.
	 */
	public RandomSelect() {
		super(prog_name);
		this.setSize(640,480);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(true);
		make_gui();
		setTitle(this.prog_name + " " + this.prog_version);
	}
	
	public void load_files() {
		
		// Indices 0..n-1 for the n names currently listed, shuffled next; the arrays below are
		// sized to match.
		order = new int[loaded_txt.size()];
		for(int x=0;x<order.length;x++) order[x]=x;
		jumble();
		icon = new ImageIcon[order.length];
		img=new BufferedImage[order.length];
		label=new JLabel[order.length];
		
		int y = 0;
		// Iterates over a copy because failed names are removed from loaded_txt inside the loop. y
		// counts pictures read so far, which is also the current name's index in the shrinking
		// list, so remove(y) drops exactly the failed one. Example: with A, B, C where B fails, A
		// is read at 0, B is removed at 1, and C then sits at 1.
		for(String k:new ArrayList<String>(loaded_txt)) {
            try {
            	img[y] = ImageIO.read(new File(k));
            	// read gives null, not an exception, for a format it has no reader for
            	if(img[y] == null) throw new IOException("Not a supported picture");
            	y++;
            }catch(IOException e) {
            	System.out.println(e);
            	System.out.println(">" + k);
            	// Dropped, so the names stay in step with the pictures
            	loaded_txt.remove(y);
            	friendly_txt.remove(y);
            } 
			
		}
		// Some files were dropped: build again from the rest, so order holds no empty slot
		if(y < img.length) {
			// y is now smaller than arrays sized from the old count; the recursive call re-sizes,
			// reshuffles and rereads the remaining files, and return keeps this pass from building
			// a grid with null pictures.
			load_files();
			return;
		}
		
		for(int x=0;x<img.length;x++) {
			if(label[x] != null) {
				gridpanel.remove(label[x]);
			}
		}
		
		// On the first load, gridpanel still holds the help page built in make_gui, which is
		// dropped here.
		if(gridpanel!=null) {
			main.remove(gridpanel);
		}
		
		// Smallest grid of rows x (rows+1) cells that holds every picture
		int y1=0;
		// Example: 7 pictures gives x*(x+1) of 0, 2, 6, then 12 at x=3, so the grid is 3 rows by 4
		// columns. With no pictures x=0 already matches, and a GridLayout with 0 rows puts any
		// number of cells in its single column.
		for(int x=0;x<10;x++) {
			if((x*(x+1))>=order.length) {
				y1=x;
				break;
			}
		}
		
		GridLayout mygridlayout = new GridLayout(y1,y1+1);
		gridpanel = new JPanel();
		gridpanel.setLayout(mygridlayout);
		
		setBackground(Color.cyan);
		Arrays.fill(icon, null);
		Arrays.fill(label, null);
		
		// label[x] is built from img[x], so tiles sit in file order, not in the shuffled order.
		for(int x=0;x<img.length;x++) {
			icon[x] = new ImageIcon(img[x]);
			label[x] = new JLabel(icon[x]);
			gridpanel.add(label[x]);
		}
		
		main.add(gridpanel, BorderLayout.CENTER);
		for(int x=0;x<img.length;x++) {
			label[x].repaint();
		}
		// pack sizes the frame to the new grid, whose preferred size follows the picture sizes.
		pack();
		// Go! stays off when no file could be read
		nxt_button.setEnabled(img.length > 0);
	}
	
	public void jumble() {
		System.out.println("Order:");
		// Five times as many random swaps as entries; a and b may be equal, leaving order
		// unchanged. Math.random is below 1, so each index stays in 0..length-1, and an empty
		// order runs no swaps.
		for(int x=0;x<(order.length*5);x++) {
			int a = (int) Math.floor(Math.random() * order.length);
			int b = (int) Math.floor(Math.random() * order.length);
			int temp = order[a];
			order[a] = order[b];
			order[b] = temp;
		}
		for(int x:order)System.out.print(x+",");
		System.out.println("");
	}
	
	public void make_gui() {
		// x below also advances for the separator, so item[1] stays null and About lands in
		// item[3].
		JMenuItem item[] = new JMenuItem[15];
		
		JMenuBar menubar = new JMenuBar();
		JMenu menu = new JMenu("File");
		
		String m1[] = {
			"Open...",
			"",
			"Exit"
		};
		
		int x = 0;
		
		for(String k:m1) {
			// An empty string stands for a separator line.
			if(k.equals("")) {
				menu.addSeparator();
			}else{
				item[x] = new JMenuItem(k);
				item[x].addActionListener(this);
				item[x].setActionCommand(k);
				if(k.equals("Open...")) {
					item[x].setMnemonic(KeyEvent.VK_O);
					item[x].setAccelerator(KeyStroke.getKeyStroke(
							KeyEvent.VK_O, ActionEvent.CTRL_MASK));
				}
				if(k.equals("Exit")) {
					item[x].setMnemonic(KeyEvent.VK_X);
					item[x].setAccelerator(KeyStroke.getKeyStroke(
							KeyEvent.VK_F4, ActionEvent.ALT_MASK));
				}
				menu.add(item[x]);
			}
			x++;
		}
		
		JMenu menu2 = new JMenu("Help");
		String m2[] = {
			"About"
		};
		
		for(String k:m2) {
			item[x] = new JMenuItem(k);
			item[x].addActionListener(this);
			item[x].setActionCommand(k);
			if(k.equals("About")) {
				item[x].setAccelerator(KeyStroke.getKeyStroke(
						KeyEvent.VK_F1, 0));
			}
			menu2.add(item[x]);
			x++;
		}
		
		JButton cashb = new JButton();
		cashb.setBorderPainted(false);
		cashb.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
		String k = "pound";
		cashb.setToolTipText("Save money shopping online with TopCashback!");
		cashb.setFocusable(false);
		cashb.addActionListener(this);
		cashb.setActionCommand(k);
			
		// getResource returns null when the icon is absent and ImageIO.read then throws, so any
		// failure leaves the button with a text label instead.
		try {
			URL scr = getClass().getResource("gifs/" + k + ".gif");
			BufferedImage b = ImageIO.read(scr);
			cashb.setIcon(new ImageIcon(b));
		}catch(Exception e) {
			cashb.setText("Â£");
		}

		menubar.add(menu);
		menubar.add(menu2);
		menubar.add(Box.createHorizontalGlue());
		menubar.add(cashb);
		setJMenuBar(menubar);
		
		// Page layout
		
		gridpanel = new JPanel();
		// This first gridpanel holds the help page; load_files takes it out of main and puts the
		// picture grid in its place.
		gridpanel.setBorder(new EmptyBorder(10,10,10,10));
		gridpanel.setLayout(new BoxLayout(gridpanel, BoxLayout.PAGE_AXIS));
		
		// "How to..."
		
		JLabel howtolabel = new JLabel("<html>" +
				"<b>How To Use</b><br>" +
				"* Go to File  > Open<br>" +
				"* Select multiple pictures<br>" +
				"* Click the Go button to begin!<br>" +
				"<br><b>Hints And Tips</b><br>" +
				"* Resizing the pictures can speed things up!<br>" +
				"* The limit is 42 pictures." +
				"<br><br>" +
				"</html>");
		
		howtolabel.setFont(myfont);
		gridpanel.add(howtolabel);
		
		JLabel homelabel = new JLabel("<html>" +
				"<b>Home Page</b>" +
				"<br>Click the button below to find updates and more applications!" +
				"</html>");
		
		homelabel.setFont(myfont);
		gridpanel.add(homelabel);
		
		// Visit button
		
		JButton visit = new JButton("Visit " + prog_url);
		visit.addActionListener(this);
		visit.setActionCommand("homepage");
		gridpanel.add(visit);
		
		// Support text
		
		JLabel afflabel = new JLabel("<html>" +
				"<br>" +
				"<b>Support This Application</b>" +
				"<br>Save money shopping online with the UK's" +
				"<br>leading cashback website!" +
				"<br>Click the button below to find out more!" +
				"</html>");
		
		afflabel.setFont(myfont);
		gridpanel.add(afflabel);
		
		// Banner button

		JButton play = new JButton();
		
		String l = pics[adnum];
		
		// A missing banner image is only printed; the button is still added, without an icon.
		try {
			URL scr = getClass().getResource("ads/" + l);
			
			BufferedImage b = ImageIO.read(scr);
			play.setIcon(new ImageIcon(b));
			play.setBorderPainted(false);
		}catch(Exception e) {
			System.out.println(e);
		}
		
		play.addActionListener(this);
		play.setActionCommand("playasia");
		gridpanel.add(play);
		
		FlowLayout flow = new FlowLayout(FlowLayout.LEADING);
		JPanel bpanel = new JPanel();
		bpanel.setLayout(flow);
		bpanel.setBackground(Color.WHITE);
		
		nxt_button = new JButton();
		nxt_button.setFont(infofont);
		nxt_button.setText("Go!");
		nxt_button.addActionListener(this);
		nxt_button.setActionCommand("next");
		// Stays disabled until a set of pictures has been loaded.
		nxt_button.setEnabled(false);
		bpanel.add(nxt_button);
		
		info_label = new JLabel("Click the button to start!");
		info_label.setFont(infofont);
		bpanel.add(info_label);
		
		main.setLayout(new BorderLayout());
		main.add(gridpanel, BorderLayout.CENTER);
		main.add(bpanel, BorderLayout.PAGE_END);
		
		add(main);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	public void dim_lazy(int x) {
		int h = img[x].getWidth();
		int v = img[x].getHeight();
		BufferedImage newImage = new BufferedImage(h, v, BufferedImage.TYPE_INT_RGB);
	  	// x1 runs over rows and y1 over columns, matching the (x, y) argument order of getRGB and
	  	// setRGB.
	  	for(int x1 = 0;x1<v;x1++) {
	  		for(int y1 = 0;y1<h;y1++) {
	  			int r,g,b;
	  			int color = img[x].getRGB(y1,x1);
    			// Each channel is halved before averaging, so gray tops out at 127 and picked
    			// tiles look darker as well as gray. Example: 0xFF8040 gives r=127, g=64, b=32 and
    			// gray=(127+64+32)/3=74, written to all three channels.
    			r = (((color & 0x00ff0000) >> 16)>>1);
    			g = (((color & 0x0000ff00) >> 8)>>1);
    			b = (((color & 0x000000ff)>>1));
    			int gray = (r+g+b)/3;
    			int rgb = gray;
				rgb = (rgb << 8) + gray;
				rgb = (rgb << 8) + gray;
				newImage.setRGB(y1,x1, rgb);
	  		}
    	}
		// Only the label's icon changes; img[x] keeps the original picture, which restore_single
		// and restore_all put back.
		label[x].setIcon(new ImageIcon(newImage));
		label[x].repaint();
	}

	public void border_lazy(int g) {
		int h = img[g].getWidth();
		int v = img[g].getHeight();
		BufferedImage newImage = new BufferedImage(h, v, BufferedImage.TYPE_INT_RGB);
	  	for(int x1 = 0;x1<v;x1++) {
	  		for(int y1 = 0;y1<h;y1++) {
	  			newImage.setRGB(y1,x1,img[g].getRGB(y1,x1));
	  		}
    	}
	  	// Paints a green frame two pixels wide over the copy; the h-2 and v-2 indices need a
	  	// picture at least two pixels in each direction.
	  	for(int x1 = 0;x1<v;x1++) {
  			newImage.setRGB(0,x1,0x00ff00);
	  		newImage.setRGB(1,x1,0x00ff00);
	  		newImage.setRGB(h-2,x1,0x00ff00);
	  		newImage.setRGB(h-1,x1,0x00ff00);
    	}
	  	for(int y1 = 0;y1<h;y1++) {
			newImage.setRGB(y1,0, 0x00ff00);
			newImage.setRGB(y1,1, 0x00ff00);
			newImage.setRGB(y1,v-2, 0x00ff00);
			newImage.setRGB(y1,v-1, 0x00ff00);
    	}
		label[g].setIcon(new ImageIcon(newImage));
		label[g].repaint();
	}
	
	/**
	 * Undoes both the gray and the green frame on every tile.
	 */
	public void restore_all() {
		for(int x=0;x<img.length;x++) {
			label[x].setIcon(new ImageIcon(img[x]));
			label[x].repaint();
		}
	}
	public void restore_single(int x) {
		label[x].setIcon(new ImageIcon(img[x]));
		label[x].repaint();
	}
	
	public void update_grid() {
		
		// Past the last entry nothing is framed, but prev and current_pos still advance.
		if(current_pos < order.length) {
			border_lazy(order[current_pos]);
			info_label.setText(friendly_txt.get(order[current_pos]));
		}
		// prev records the position just framed, so the next Go press can gray it out.
		prev = current_pos;
		current_pos++;
		
	}
	
	// Used to open any http links
	
	public static void openWebpage(String urlString) {
	    // Any failure, such as a malformed address or a platform without browser support, is
	    // printed and otherwise ignored.
	    try {
	        Desktop.getDesktop().browse(new URL(urlString).toURI());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void actionPerformed(ActionEvent ae) {
		switch(ae.getActionCommand()) {
			case "About":
				{
					final String copy = prog_name + " by " + prog_author;
					JOptionPane.showMessageDialog(this,
							copy + "\n\n" +
							prog_version + "\n\n" +
							prog_url, "About",
							JOptionPane.INFORMATION_MESSAGE);
				}
				break;
			case "homepage":
				{
					openWebpage(prog_url);
				}
				break;

			case "coin":
				{
					openWebpage("http://cointiply.com/r/REFERRAL_ID");
				}
				break;
			case "pound":
				{
					openWebpage("https://www.topcashback.co.uk/ref/REFERRAL_ID");
				}
				break;
			case "test":
				{
					openWebpage("https://www.testerup.com/start/?promotion=&cid=CAMPAIGN_ID");
				}
				break;
			case "playasia":
				{
					openWebpage(url[adnum]);
				}
				break;
			case "Exit":
				{
					System.exit(0);
				}
				break;
			case "Open...":
				{
					String dff = "*.jpg";
					// The dialog is modal, so getFiles runs once it closes; on cancel it returns
					// an empty array and the current pictures stay.
					FileDialog fd = new FileDialog(this, "Open", FileDialog.LOAD);
					fd.setMultipleMode(true);
					fd.setFile(dff);
					fd.setVisible(true);
					File[] f = fd.getFiles();
					if(f.length>0) {
						// Both lists are cleared and refilled together so index i names the same
						// file in each.
						loaded_txt.clear();
						friendly_txt.clear();
						nxt_button.setEnabled(true);
						for(File k:f) {
							System.out.println("File: " + k.getName());
							loaded_txt.add(k.getAbsolutePath());
							friendly_txt.add(k.getName());
						}
						// The pick state is reset before load_files builds a new shuffled order.
						prev = -1;
						current_pos = 0;
						load_files();
					}
				}
				break;
			case "next":
				{
					// All picks made and the last still framed: gray it and move to the restart
					// state. Example with 3 pictures: after three picks current_pos is 3, this
					// press grays order[2] and sets 4, and the next press restarts.
					if(current_pos==order.length) {
						dim_lazy(order[prev]);
						current_pos++;
						info_label.setText("Click to restart!");
					}
					else if(current_pos>order.length) {
						if(prev!=-1) dim_lazy(order[prev]);
						prev = -1;
						current_pos = 0;
						jumble();
						restore_all();
						info_label.setText("Click the button to start!");
					}
					else{
						if(prev!=-1) dim_lazy(order[prev]);
						info_label.setText("Deciding...");
						nxt_button.setEnabled(false);
						Select s = new Select();
						s.init(this);
						s.start();
					}
				}
				break;
		}
	}
	public static void main(String arg[]) {
		new RandomSelect();
	}
}
