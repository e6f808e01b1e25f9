import javax.swing.SwingUtilities;

/**
 * Decides the next picture for the Go button: flashes the green frame over the pictures not yet
 * chosen for a moment, then highlights the one at current_pos and enables the button again.
 */
public class Select extends Thread {
	RandomSelect rs;
	
	public void init(RandomSelect rs) {
		this.rs = rs;
	}
	
	public void run() {
		try {
			int left = rs.order.length - rs.current_pos;
			// 12 flashes of 100 ms: a short, visible moment
			for(int x=0;x<12;x++) {
				final int k = rs.order[rs.current_pos + (int) Math.floor(Math.random() * left)];
				SwingUtilities.invokeAndWait(() -> rs.border_lazy(k));
				sleep(100);
				SwingUtilities.invokeAndWait(() -> rs.restore_single(k));
			}
		}catch(Exception e) {
			System.out.println(e);
		}
		SwingUtilities.invokeLater(() -> {
			rs.update_grid();
			rs.nxt_button.setEnabled(true);
		});
	}
}
