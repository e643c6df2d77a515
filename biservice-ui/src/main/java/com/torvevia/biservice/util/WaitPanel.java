/*
 * Shows a translucent overlay with a centred rounded box that holds an icon and a text, and fades
 * it in and out. start() makes it visible, swallows mouse and key input, and runs a short fade; in
 * infinite mode it also runs a 150 ms timer that steps the looping icon. stop() runs the reverse
 * fade, and the last fade tick hides the panel. Hiding resets the progress, the animation step and
 * the input handling. The inner WaitPanelTimer drives every fade by calling setAnimationFraction
 * on each tick.
 */
package com.torvevia.biservice.util;

import com.jidesoft.swing.ShadowFactory;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

public class WaitPanel extends JComponent implements ActionListener, GlassPaneController {

	private static final long serialVersionUID = 1L;

	Image _finalImage;

	/**
	 * Progress fraction; setProgress and incrementStep turn each 0.125 of it into one frame of the
	 * progress icon.
	 */
	float _progress = 0f;

	boolean _isProgressVisible = true;
	boolean _isInfinite = false;
	int _anim_step = 0;
	Color _opacityColor;

	Timer _t;

	/**
	 * Direction of the current fade, read by setAnimationFraction: true makes the overlay opaquer,
	 * false fades it out and then hides it.
	 */
	boolean _fadeIn = true;

	Font _actionFont;

	/**
	 * Current fade level from 0 to 1, set by setAnimationFraction and reset to 0 when the panel is
	 * hidden.
	 */
	float _alpha = 0f;

	Action _finalAction;

	/**
	 * Registering even this empty listener makes the overlay the target of mouse events, so clicks
	 * and moves stop here instead of reaching the components beneath.
	 */
	MouseInputAdapter _mouseInputAdapter = new MouseInputAdapter() {
	};

	/**
	 * Consumes every key event while installed; setVisible(true) also turns off focus traversal
	 * keys, so Tab arrives here as a key event rather than moving focus.
	 */
	KeyListener _keyAdapter = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			e.consume();
		}

		public void keyReleased(KeyEvent e) {
			e.consume();
		}

		public void keyTyped(KeyEvent e) {
			e.consume();
		}

	};

	static ShadowFactory _shadowFactory;
	BufferedImage _shadowImage;
	BufferedImage _actionShadowImage;
	private static final GifIcon _infiniteIcon = new GifIcon("/com/torvevia/biservice/icons/wait_anim_infinite.gif");
	private static final GifIcon _progressIcon = new GifIcon("/com/torvevia/biservice/icons/wait_anim_progress.gif");

	protected static Color LINK_COLOR = Color.BLUE;

	ActionListener _actionListener = null;

	private JLabel _iconLabel;

	private ShadowPanel _shadowPanel;

	private JLabel _textLabel;

	private RoundedPanel _roundedPanel;

	public WaitPanel(String text) {
		this();
		setText(text);
	}

	public WaitPanel() {
		initComponents();
	}

	protected void initComponents() {
		setBackground(Color.WHITE);
		setForeground(Color.LIGHT_GRAY);
		setOpacityColor(SystemColor.control);

		Dimension dim = new Dimension(10, 10);

		_roundedPanel = new RoundedPanel();
		_roundedPanel.setBackground(getBackground());
		RoundedBorder border = new RoundedBorder();
		border.setBorderColor(getForeground());

		_roundedPanel.setBorder(border);
		_roundedPanel.setLayout(new BorderLayout());

		Box hbox = Box.createHorizontalBox();

		_roundedPanel.add("Center", hbox);

		hbox.add(Box.createHorizontalStrut(dim.width));

		Box vbox = Box.createVerticalBox();
		vbox.add(Box.createVerticalStrut(dim.height));

		_iconLabel = new JLabel();
		_iconLabel.setIcon(_progressIcon);

		vbox.add(_iconLabel);

		vbox.add(Box.createVerticalStrut(dim.height));

		hbox.add(vbox);

		hbox.add(Box.createHorizontalStrut(dim.width));

		_textLabel = new JLabel();
		_textLabel.setFont(getFont());
		_textLabel.setForeground(Color.DARK_GRAY);

		hbox.add(_textLabel);

		hbox.add(Box.createHorizontalStrut(dim.width));

		_shadowPanel = new ShadowPanel();
		BoxLayout bl = new BoxLayout(_shadowPanel, BoxLayout.Y_AXIS);
		_shadowPanel.setLayout(bl);
		_shadowPanel.setOpaque(false);

		_shadowPanel.add(Box.createVerticalGlue());

		Box box = Box.createHorizontalBox();
		box.add(Box.createGlue());
		box.add(_roundedPanel);
		box.add(Box.createGlue());
		_shadowPanel.add(box);

		_shadowPanel.add(Box.createVerticalGlue());

		setLayout(new BorderLayout());
		add("Center", _shadowPanel);
	}

	public void setText(String text) {
		// Toggle visibility around the text change to force a repaint
		_textLabel.setVisible(false);
		_textLabel.setText(text);
		_textLabel.setVisible(true);

		// Capping the maximum size at the preferred size keeps the surrounding glue from
		// stretching the box, so it stays centred at the size its text needs.
		_roundedPanel.validate();
		_roundedPanel.setMaximumSize(_roundedPanel.getPreferredSize());
	}

	public void setForeground(Color color) {
		super.setForeground(color);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
	}

	public void setOpacityColor(Color color) {
		_opacityColor = color;
	}

	public Color getOpacityColor() {
		return _opacityColor;
	}

	public void setProgress(float progress) {
		_progress = progress;
		// For example, progress 0.3 gives 0.3 / 0.125 = 2.4, truncated to frame 2; progress 1.0
		// gives frame 8.
		int index = (int) (_progress / .125f);
		_progressIcon.setFrameIndex(index);
		_iconLabel.repaint();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The veil is drawn at 60% of the fade level, so at alpha 0.5 the opacity colour covers
		// the panel at 0.3.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .6f * _alpha));
		g2d.setColor(getOpacityColor());
		g2d.fillRect(0, 0, getWidth(), getHeight());

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _alpha));

	}

	public void setInfinite(boolean infinite) {
		_isInfinite = infinite;

		if (_isInfinite) {
			_iconLabel.setIcon(_infiniteIcon);
		} else {
			_iconLabel.setIcon(_progressIcon);
		}
	}

	public void start() {
		setVisible(true);
		_fadeIn = true;

		// Fade of 300 ms with a tick every 50 ms; when the progress is hidden, the fade waits two
		// seconds before starting.
		WaitPanelTimer timer = new WaitPanelTimer(this, 300, 50);
		if (!_isProgressVisible) {
			timer.setInitialDelay(2 * 1000);
		}
		timer.start();

		if (_isInfinite) {
			// Advances the looping icon every 150 ms until the panel is hidden.
			if (_t != null)
				_t.stop();
			_t = new Timer(150, this);
			_t.start();
		}
	}

	public void stop() {
		_fadeIn = false;
		WaitPanelTimer timer = new WaitPanelTimer(this, 300, 50);
		timer.start();
	}

	/**
	 * Shows a closing message and icon in place of the wait state and restores the normal cursor,
	 * but leaves the panel visible; it does not start a fade.
	 */
	public void stop(String finalMessage, Icon finalIcon, final Action finalAction) {
		setText(finalMessage);
		_iconLabel.setIcon(finalIcon);

		_finalAction = finalAction;

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		repaint();
	}

	public void interrupt() {
	}

	private void incrementStep() {
		if (_isInfinite) {
			_anim_step++;
			// The step wraps by the icon's frame count, so the looping icon cycles 0, 1, … back to
			// 0.
			_anim_step %= _infiniteIcon.getFrameCount();
			_infiniteIcon.setFrameIndex(_anim_step);
		} else {
			int index = (int) (_progress / .125f);
			_progressIcon.setFrameIndex(index);
		}
		_iconLabel.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		incrementStep();
	}

	public void setVisible(boolean visible) {
		if (visible) {
			setFocusTraversalKeysEnabled(false);

			addMouseListener(_mouseInputAdapter);
			addMouseMotionListener(_mouseInputAdapter);
			addKeyListener(_keyAdapter);

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			super.setVisible(true);
			// Focus is requested after the show is processed, so key events go to the consuming
			// listener.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					requestFocusInWindow();
				}
			});
		} else {
			_progress = 0f;
			_anim_step = 0;
			super.setVisible(false);
			if (_t != null) {
				_t.stop();
				_t = null;
			}

			removeMouseListener(_mouseInputAdapter);
			removeMouseMotionListener(_mouseInputAdapter);
			removeKeyListener(_keyAdapter);
			setFocusTraversalKeysEnabled(true);

			// Re-applies the infinite or progress icon, replacing any icon that stop(String, Icon,
			// Action) installed.
			setInfinite(_isInfinite);

			_alpha = 0f;
		}
	}

	public void setAnimationFraction(float fraction, boolean isLast) {
		// Only the final tick of a fade-out hides the panel; any other tick only updates alpha and
		// repaints.
		if (_fadeIn == false && isLast) {
			if (_isInfinite && _t != null) {
				_t.stop();
				_t = null;
			}
			setVisible(false);
		} else {
			if (_fadeIn) {
				_alpha = fraction;
			} else {
				_alpha = 1 - fraction;
			}

			repaint();
		}
	}

	class WaitPanelTimer implements ActionListener {

		WaitPanel _waitPanel;

		Timer _timer;
		long _startTime = 0;
		int _duration;

		public WaitPanelTimer(WaitPanel waitPanel, int duration, int framesPerSecond) {
			_waitPanel = waitPanel;
			_duration = duration;

			// The third argument is used as the Timer delay in milliseconds, so 50 means a tick
			// every 50 ms.
			_timer = new Timer(framesPerSecond, this);
		}

		public void start() {
			_startTime = System.currentTimeMillis();
			_timer.start();
		}

		public void actionPerformed(ActionEvent e) {
			long duration = System.currentTimeMillis() - _startTime;

			// Elapsed time over duration, capped at 1: 150 ms into a 300 ms fade gives 0.5, and
			// 320 ms gives 1 and marks the last tick.
			float fraction = Math.min(1f, (duration) / (float) (_duration));

			boolean isLast = duration >= _duration;

			if (isLast) {
				_timer.stop();
			}

			_waitPanel.setAnimationFraction(fraction, isLast);
		}

		public void setInitialDelay(int delay) {
			_timer.setInitialDelay(delay);
		}
	}
}
