package fentedex;

import com.mirafen.CellException;
import com.mirafen.View;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog over a view: its panels go in the content panel, and OK applies them (apply)
 * and closes the dialog while Cancel only closes it. An error in apply is shown and the dialog
 * stays open. showDialog puts the dialog in a window over the view.
 */
public abstract class ParentDialog extends JPanel {
	/** The view whose selection the dialog works on. */
	protected final View target;
	/** Holds the dialog's panels. */
	protected final JPanel content=new JPanel();
	private final JButton ok=new JButton("OK");
	String title;
	private JDialog window;
	ParentDialog(View source) {
		super(new BorderLayout());
		target=source;
		JButton cancel=new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
				}
			});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The window is set only by showDialog, so the buttons work only after it has run.
				window.dispose();
				}
			});
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		add(content,BorderLayout.CENTER);
		add(buttons,BorderLayout.SOUTH);
		}
	View getTarget() {
		return target;
		}
	/** The title of the dialog's window. */
	public void setTitle(String title) {
		// This is read only when showDialog makes the window, so a title set after that does not
		// show.
		this.title=title;
		}
	/** Applies the dialog and closes it; an error is shown over the view and the dialog stays. */
	void ok() {
		try {
			// When apply throws, dispose is skipped and the dialog stays open for another try.
			apply();
			window.dispose();
			}
		catch (CellException e) {
			target.getSSView().showError(e);
			}
		catch (Throwable e) {
			target.getSSView().showError(e);
			}
		}
	/** Makes the change the dialog was opened for, from the choices in its panels. */
	protected abstract void apply() throws Throwable;
	/** Shows the dialog in a modal window over its view; returns when it is closed. */
	public void showDialog() {
		// Each call makes a new window. Its owner is the view's window, or none when the view is
		// in no window.
		window=new JDialog(SwingUtilities.getWindowAncestor(target),title,Dialog.ModalityType.APPLICATION_MODAL);
		window.setContentPane(this);
		// Enter presses OK.
		window.getRootPane().setDefaultButton(ok);
		window.pack();
		window.setLocationRelativeTo(target);
		// The window is application modal, so this blocks until OK or Cancel disposes it.
		window.setVisible(true);
		}
	}
