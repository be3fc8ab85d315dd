/*
 * Shows a modal dialog in which the user picks the user licence or the demo licence, the latter
 * described by a date, a day count and a code, and writes the choice back into the shared
 * Configuration. The constructor copies the licence values from Configuration into working fields,
 * builds the form in jbInit, fills the inputs and then calls btn_actionPerformed. That method
 * enables the date, days and code inputs only while the demo button is selected, then runs
 * btnOK_actionPerformed with a null event. A null event only validates and shows the result in
 * lblInfo; a real OK click validates the same way and, on success, stores the values, saves and
 * closes.
 */
package de.valnetia.winmobi;

import de.valnetia.util.JCrypt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FrameLizenz extends JDialog
{
		/**
		 * Shared by all instances; supplies every visible text and the date pattern.
		 */
		static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
	ImageIcon imageMobidasKl;
	JLabel imageControl = new JLabel();
	JPanel pnlMain = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JRadioButton btnDemo = new JRadioButton();
	JRadioButton btnUser = new JRadioButton();
	GridLayout gridLayout2 = new GridLayout();
	TitledBorder titledBorder1;
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel pnlProfi = new JPanel();
	TitledBorder titledBorder2;
	JLabel lblDate = new JLabel();
	JLabel lblDays = new JLabel();
	JLabel lblCode = new JLabel();
	JTextField editDate = new JTextField();
	JTextField editDays = new JTextField();
	JTextField editCode = new JTextField();
	JButton btnOK = new JButton();
	JPanel pnlOKCancel = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton btnCancel = new JButton();
	Border border1;
	/**
	 * Makes the two radio buttons mutually exclusive.
	 */
	ButtonGroup grpLizenz = new ButtonGroup();
	JLabel lblDays2 = new JLabel();
	Configuration config;
	/**
	 * Working copies of the Configuration licence values, so edits reach config only through a
	 * successful OK click. A date whose time is 0 means no date entered, and 0 days means no day
	 * count.
	 */
	Date lizenzDate = new Date();
	int lizenzDays;
	String lizenzVal;
	boolean lizenzUser;
	boolean lizenzDemo;
	StringBuffer lizenzInfo = new StringBuffer();
	/**
	 * SimpleDateFormat is lenient by default, so an entry such as day 32 rolls over into the next
	 * month; the reformat after parsing shows the normalized date.
	 */
	SimpleDateFormat dateFormatter = new SimpleDateFormat(res.getString("Datumsformat"));
	JLabel lblInfo = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public FrameLizenz(Frame frame, Configuration config)
	{
		super(frame, "", true);
		try
		{
			this.config = config;
			// The value is copied rather than the Date referenced, so later parsing into
			// lizenzDate cannot change config.lizenzDate.
			lizenzDate.setTime(config.lizenzDate.getTime());
			lizenzDays = config.lizenzDays;
			lizenzVal = config.lizenzVal;
			lizenzUser = config.lizenzUser;
			lizenzDemo = config.lizenzDemo;
			// StringBuffer.replace clamps the end index to the current length, so on this
			// still-empty buffer it simply inserts the config text.
			lizenzInfo.replace(0, 100, config.lizenzInfo.toString());
			jbInit();
			pack();
			lblInfo.setText(lizenzInfo.toString());
			btnUser.setSelected(lizenzUser);
			btnDemo.setSelected(!lizenzUser);
			// These setText calls fire the document listeners, which clear lblInfo; the
			// btn_actionPerformed call afterwards refills the label, so it must stay last.
			editDate.setText((lizenzDate.getTime() == 0)?"":dateFormatter.format(lizenzDate));
			editDays.setText((lizenzDays == 0)?"":String.valueOf(String.valueOf(lizenzDays).concat("")));
			editCode.setText(lizenzVal);
			// Null event: enables or disables the inputs and shows a validation message, but never
			// saves or closes.
			btn_actionPerformed(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		// The relative path is resolved against the package of FrameWinMobi_AboutBox.
		imageMobidasKl = new ImageIcon(FrameWinMobi_AboutBox.class.getResource("mobida/mobidaskl.gif"));
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),res.getString("FormLizenz_Version"));
		titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),res.getString("FormLizenz_Profilizenzdaten"));
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
		imageControl.setBorder(border1);
		imageControl.setIcon(imageMobidasKl);
		imageControl.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				imageControl_mousePressed(e);
			}
		});
		pnlMain.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		btnDemo.setText(res.getString("FormLizenz_btnDemo_Text"));
		btnDemo.setActionCommand(res.getString("FormLizenz_btnDemo_ActionCommand"));
		btnDemo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btn_actionPerformed(e);
			}
		});
		btnUser.setText(res.getString("FormLizenz_btnUser_Text"));
		btnUser.setActionCommand(res.getString("FormLizenz_btnUser_Text"));
		btnUser.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btn_actionPerformed(e);
			}
		});
		jPanel2.setLayout(gridLayout2);
		gridLayout2.setRows(2);
		gridLayout2.setColumns(1);
		gridLayout2.setVgap(4);
		jPanel2.setBorder(titledBorder1);
		pnlProfi.setBorder(titledBorder2);
		pnlProfi.setLayout(gridBagLayout1);
		lblDate.setText(res.getString("FormLizenz_lblDate_Text"));
		lblDays.setText(res.getString("FormLizenz_lblDays_Text"));
		lblCode.setText(res.getString("FormLizenz_lblCode_Text"));
		editCode.setFont(new java.awt.Font("Monospaced", 0, 12));
		btnOK.setMaximumSize(new Dimension(100, 27));
		btnOK.setMinimumSize(new Dimension(100, 27));
		btnOK.setPreferredSize(new Dimension(100, 27));
		btnOK.setText(res.getString("btnOK_Text"));
		btnOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnOK_actionPerformed(e);
			}
		});
		// Enter anywhere in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOK);
		pnlOKCancel.setLayout(flowLayout1);
		btnCancel.setPreferredSize(new Dimension(100, 27));
		btnCancel.setMnemonic('S');
		btnCancel.setText(res.getString("btnCancel_Text"));
		btnCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancel_actionPerformed(e);
			}
		});
		lblDays2.setText(res.getString("FormLizenz_lblDays2_Text"));
		setTitle(res.getString("FormLizenz_Title"));
		this.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				this_keyPressed(e);
			}
		});
		lblInfo.setForeground(Color.red);
		lblInfo.setText(res.getString("FormLizenz_lblInfo_Text"));
		pnlMain.add(imageControl, BorderLayout.WEST);
		pnlMain.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.NORTH);
		jPanel2.add(btnUser, null);
		jPanel2.add(btnDemo, null);
		grpLizenz.add(btnUser);
		grpLizenz.add(btnDemo);
		jPanel1.add(pnlProfi, BorderLayout.CENTER);
		pnlProfi.add(lblDate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 16), 0, 0));
		pnlProfi.add(editDate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 0, 0), 74, 0));
		pnlProfi.add(editDays, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 13, 0, 0), 74, 0));
		pnlProfi.add(lblDays, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 6, 0, 0), 0, 0));
		pnlProfi.add(lblCode, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 24), 0, 0));
		// Spans all three columns with weightx 1, so the code field takes any extra width.
		pnlProfi.add(editCode, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 2), 249, 0));
		pnlProfi.add(lblDays2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 10, 0, 38), 0, 0));
		pnlProfi.add(lblInfo, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 6, 36, 45), 0, 0));
		pnlMain.add(pnlOKCancel, BorderLayout.SOUTH);
		pnlOKCancel.add(btnOK, null);
		pnlOKCancel.add(btnCancel, null);
		this.getContentPane().add(pnlMain);
		// One listener per field; any edit empties lblInfo so that an old verdict is not shown
		// next to changed input.
		editDate.getDocument().addDocumentListener(new MyDocumentListener());
		editDays.getDocument().addDocumentListener(new MyDocumentListener());
		editCode.getDocument().addDocumentListener(new MyDocumentListener());
	}

	void btnOK_actionPerformed(ActionEvent e)
	{
		String code;
		boolean demo = true;
		boolean lizenzNOK = false;
		// Only a real click (non-null event) saves in user mode; the programmatic call from
		// btn_actionPerformed skips this branch and, with the demo button unselected, does
		// nothing.
		if (btnUser.isSelected() && e != null)
		{
			config.lizenzUser = true;
			config.lizenzInfo.replace(0, 100, res.getString("FormLizenz_Benutzerlizenz1"));
			config.save();
			dispose();
		}
		else if (btnDemo.isSelected())
		{
			try
			{
				// An empty field becomes time 0, the no-date marker; unparsable text shows the
				// date error and stops before the day count is read.
				lizenzDate.setTime((editDate.getText().length() == 0)?0:dateFormatter.parse(editDate.getText()).getTime());
			}
			catch (Exception ex)
			{
				lblInfo.setText(res.getString("FormLizenz_lblInfo_Text2"));
				return;
			}
			editDate.setText((lizenzDate.getTime() == 0)?"":dateFormatter.format(lizenzDate));
			try
			{
			// Non-numeric text or a value outside 0..100000 inclusive lands in the catch and shows
			// the days error. For example, "-5" throws from the range check, while "abc" throws
			// from parseInt.
			lizenzDays = (editDays.getText().length() == 0)?0:Integer.parseInt(editDays.getText());
						 if (lizenzDays < 0 || lizenzDays > 100000) throw new Exception();
			}
			catch (Exception ex )
			{
				lblInfo.setText(res.getString("FormLizenz_lblInfo_Text1"));
				return;
			}
			editDays.setText((lizenzDays == 0)?"":String.valueOf(String.valueOf(lizenzDays).concat("")));
			// Upper-casing means codes are compared case-insensitively. A day count may be given
			// or not, as long as date and code are both present.
			code = editCode.getText().toUpperCase();
			// Either date and code are both given, or all fields are empty
			if ((lizenzDate.getTime() != 0 && code.length() != 0) || (lizenzDate.getTime() == 0 && lizenzDays == 0 && code.length() == 0))
			{
				// Both checks receive the same date, days and code; the label then shows whatever
				// lizenzInfo holds after them.
				demo = config.checkLizenz(lizenzDate, lizenzDays, code, lizenzInfo);
				lizenzNOK = config.lizenzNOK(lizenzDate, lizenzDays, code);
				// A rejected code leaves lizenzVal at its previous value.
				if (!lizenzNOK) lizenzVal = code;
				lblInfo.setText(lizenzInfo.toString());
				// Writing back and saving happen only for an accepted code on a real OK click; a
				// null-event check just updates the label.
				if (!lizenzNOK && e != null)
				{
					config.lizenzUser = false;
					config.lizenzDate.setTime(lizenzDate.getTime());
					config.lizenzDays = lizenzDays;
					config.lizenzVal = lizenzVal;
					config.lizenzDemo = demo;
					config.lizenzInfo.replace(0, 100, lizenzInfo.toString());
					config.save();
					// Message type 1 is JOptionPane.INFORMATION_MESSAGE; the text is the prefix
					// string followed by the licence info.
					JOptionPane.showMessageDialog(this , String.valueOf(String.valueOf(res.getString("FormLizenz_Sie_haben_eine_n")).concat(String.valueOf(String.valueOf(lizenzInfo.toString())))), res.getString("FormLizenz_Lizenzdaten_OK"), 1);
					dispose();
				}
			}
			else lblInfo.setText(res.getString("FormLizenz_lblInfo_Text"));
		}
	}

	void btnCancel_actionPerformed(ActionEvent e)
	{
		dispose();
	}

	/**
	 * Runs for either radio button and once from the constructor, so the input states always
	 * follow the selection.
	 */
	void btn_actionPerformed(ActionEvent e)
	{
		// Disabling a Swing panel does not disable its children, which is why each label and field
		// is switched separately below.
		pnlProfi.setEnabled(btnDemo.isSelected());
		lblInfo.setText((btnDemo.isSelected())? lizenzInfo.toString(): res.getString("FormLizenz_Benutzerlizenz1"));
		lblDate.setEnabled(btnDemo.isSelected());
		lblDays.setEnabled(btnDemo.isSelected());
		lblDays2.setEnabled(btnDemo.isSelected());
		lblCode.setEnabled(btnDemo.isSelected());
		editDate.setEnabled(btnDemo.isSelected());
		editDays.setEnabled(btnDemo.isSelected());
		editCode.setEnabled(btnDemo.isSelected());
		// Re-validates right away so the label reflects the newly chosen mode.
		btnOK_actionPerformed(null);
	}

	void imageControl_mousePressed(MouseEvent e)
	{
		// Repeated clicks in the image's top-left corner fill in the code for the current date and days
		if (e.getX() < 5 && e.getY() < 5 && e.getClickCount() > 3)
		{
			// Uses the working lizenzDate and lizenzDays from the last validation, not the current
			// field text. A time of 1000 and 30 days gives the plain text "1000,30" before
			// encryption.
			editCode.setText(JCrypt.encrypt(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(lizenzDate.getTime())))).append(",").append(lizenzDays))), "LICENSE_KEY_PLACEHOLDER"));
		}
	}

	/**
	 * The listener sits on the dialog itself, so Escape closes it only when key events reach the
	 * dialog rather than a focused child.
	 */
	void this_keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			dispose();
		}
	}

	protected class MyDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			docChanged(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			docChanged(e);
		}

		public void changedUpdate(DocumentEvent e)
		{
			docChanged(e);
		}

		/**
		 * All three event kinds end here; the event itself is not inspected.
		 */
		private void docChanged(DocumentEvent e)
		{
			lblInfo.setText("");
		}
	}
}
