// Stand-in for the EZ JCom COM bridge (ezjcom): a Swing component that hosts an ActiveX control.
// There is no ActiveX on this machine: the container keeps the control given to it and shows an empty
// panel.
package ezjcom;

import javax.swing.JPanel;

public class JComActiveXContainer extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JComObject activeX;

	public void setActiveX(JComObject activeX)
	{
		this.activeX = activeX;
	}
}
