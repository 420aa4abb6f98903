package fentedex;

import com.mirafen.CellException;
import com.mirafen.View;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog over a view: its panels go in the content panel, and OK applies them (apply)
 * and closes the dialog while Cancel only closes it. An error in apply is shown and the
 * dialog stays open.
 */
public abstract class ParentDialog extends JDialog {
	/** The view whose selection the dialog works on. */
	protected final View target;
	/** Holds the dialog's panels. */
	protected final JPanel content=new JPanel();
	/** Whether OK closed the dialog. */
	private boolean applied;
	ParentDialog(View source) {
		super(SwingUtilities.getWindowAncestor(source),Dialog.ModalityType.APPLICATION_MODAL);
		target=source;
		JButton ok=new JButton("OK");
		JButton cancel=new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
				}
			});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				}
			});
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(content,BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		}
	View getTarget() {
		return target;
		}
	/** Applies the dialog and closes it; an error is shown over the view and the dialog stays. */
	void ok() {
		try {
			apply();
			applied=true;
			dispose();
			}
		catch (CellException e) {
			target.getSSView().showError(e);
			}
		catch (Throwable e) {
			target.getSSView().showError(e);
			}
		}
	/** Whether the dialog was closed with OK. */
	public boolean isApplied() {
		return applied;
		}
	/** Makes the change the dialog was opened for, from the choices in its panels. */
	protected abstract void apply() throws Throwable;
	/** Lays the dialog out and shows it over its view; returns when it is closed. */
	public void showDialog() {
		pack();
		setLocationRelativeTo(target);
		setVisible(true);
		}
	}
