package redtop.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.UIManager;

import edu.stanford.smi.protege.ui.ProjectManager;
import redtop.util.PropertyManager;

/**
 * Starts the redtop client: reads the settings (rafters.properties), loads the project
 * redtop.pprj, whose knowledge base catalogues the data sources, and shows the AppPane in its frame; closing the frame logs out and shuts the client down.
 */
public class AppMain {

	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel("redtop.ui.plaf.RedtopLookAndFeel");
		PropertyManager.getProperties();
		ProjectManager.getProjectManager().loadProject(new File("redtop.pprj").toURI());
		JFrame frame = new JFrame("Redtop Clinical Environment");
		final AppPane app = new AppPane(frame);
		frame.getContentPane().add(app);
		app.initialize();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				app.shutdown();
			}
		});
		frame.setSize(800, 600);
		frame.setVisible(true);
	}
}
