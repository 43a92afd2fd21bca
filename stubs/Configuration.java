/*
 * Stand-in for the installed program's configuration program (Configuration.jar): a small window
 * titled "Configuration" that shows the java.library.path it was given.
 */
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Configuration
{
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Configuration");
		frame.add(new JLabel("java.library.path=" + System.getProperty("java.library.path")));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
