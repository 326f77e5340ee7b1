package ru.evvetro.cms.drivers.common.jescamera.configuration.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 *  Holds bit sequence, which is displayed as grid mask.
 *  Checked bits are displayed as a mask on cell (x,y)
 *  Grid size has 3 presets: 3x3, 6x6, 12x12
 */
public class MotionDetectionMask extends Canvas {

	// GUI
	private final boolean[][] selected = new boolean[12][12];
	
	// base mask data
	private int height = 30;
	/**
	 * Pixel size of one displayed cell. setGridSize sets it to 360 divided by the cell count; the
	 * initial 30 matches the default 12x12 grid.
	 */
	private int width = 30;
	private final int baseCountVerticalData = 12;
	private final int baseCountHorizontalData = 12;

	// current mask data
	// mask has dim (12 x 12)
	private int countVerticalCells = baseCountVerticalData;
	private int countHorizontalCells = baseCountHorizontalData;
	/**
	 * The 12x12 array always holds the mask. A coarser grid only maps each displayed cell to a
	 * block of it: 4x4 bits for 3x3, 2x2 bits for 6x6.
	 */
	private GridSize gridSize = GridSize.grid12x12;

	public static enum GridSize {
		grid3x3,
		grid6x6,
		grid12x12
	}

	/**
	 * Create the masks.
	 * @param parent
	 * @param style
	 */
	public MotionDetectionMask(Composite parent, int style) {
		super(parent, style);

		for (int i = 0; i < baseCountVerticalData; i++) {
			for (int j = 0; j < baseCountHorizontalData; j++) {
				selected[i][j] = false;
			}
		}
		
		addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event e) {
				GC gc = e.gc;
				gc.setLineWidth(2);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
				// i runs along x and j along y, matching mouseUp's i = e.x / width.
				for (int i = 0; i < countHorizontalCells; i++) {
					for (int j = 0; j < countVerticalCells; j++) {
						// draw red rect bounding each cell
						gc.drawRectangle((i * width) + 1, (j * height) + 1,
								width, height);
					}
				}

				// enumerate selected cells and redraw with different color
				gc.setLineWidth(2);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GREEN));
				for (int i = 0; i < countHorizontalCells; i++) {
					for (int j = 0; j < countVerticalCells; j++) {
						if (isSelected(i, j)) {
							gc.drawRectangle((i * width) + 2, (j * height) + 2,
									width - 2, height - 2);
						}
					}
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// mark or unmark rectangle
				int i = e.x / width, j = e.y / height;
				// Clicks outside the drawn grid are ignored.
				if (i >= countHorizontalCells || j >= countVerticalCells || i < 0 || j < 0)
					return;
				// In a coarse grid a cell with any bit set reads as selected, so a click on a
				// partly set block clears the whole block.
				select(i, j, !isSelected(i, j));
				redraw();
			}
		});
	}

	public void setGridSize(GridSize gridSize) {
		this.gridSize = gridSize;
		switch (gridSize) {
		case grid3x3:
			countHorizontalCells = 3;
			countVerticalCells = 3;
			break;
		case grid6x6:
			countHorizontalCells = 6;
			countVerticalCells = 6;
			break;
		case grid12x12:
			// use base mask data
			countHorizontalCells = baseCountHorizontalData;
			countVerticalCells = baseCountVerticalData;
			break;
		default:
			break;
		}
		// For example, 360 / 3 = 120 and 360 / 12 = 30. Changing the grid size leaves the stored
		// bits unchanged.
		width = 360 / (countHorizontalCells);
		height = 360 / (countVerticalCells);
	}
	
	/**
	 * Get checkbox status in current grid.
	 * @param i
	 * @param j
	 * @return
	 */
	protected boolean isSelected(int i, int j) {
		// A coarse cell is selected if any of its underlying bits is set. i and j must lie inside
		// the current grid, or the index passes 11 and throws.
		switch (gridSize) {
		case grid3x3:
			int li = i * 4, lj = j * 4;
			for (int k = li; k < li + 4; k++) {
				for (int l = lj; l < lj + 4; l++) {
					if (selected[k][l])
						return true;
				}
			}
			break;
		case grid6x6:
			li = i * 2;
			lj = j * 2;
			if (selected[li][lj] || selected[li + 1][lj] || selected[li][lj + 1] || selected[li + 1][lj + 1])
				return true;
			break;
		case grid12x12:
			if (selected[i][j])
				return true;
			break;
			
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Set checkbox status in current grid.
	 * @param i
	 * @param j
	 * @param isSelect
	 */
	protected void select(int i, int j, boolean isSelect) {
		// Writes every bit of the underlying block, so a coarse cell is always set or cleared as a
		// whole.
		int li, lj;
		switch (gridSize) {
		case grid3x3:
			li = i * 4;
			lj = j * 4;
			for (int k = li; k < li + 4; k++) {
				for (int l = lj; l < lj + 4; l++) {
					selected[k][l] = isSelect;
				}
			}
			break;
		case grid6x6:
			li = i * 2;
			lj = j * 2;
			selected[li][lj] = isSelect;
			selected[li + 1][lj] = isSelect;
			selected[li][lj + 1] = isSelect;
			selected[li + 1][lj + 1] = isSelect;
			break;
		case grid12x12:
			selected[i][j] = isSelect;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Check all cells of the mask.
	 */
	private void initializeMask(boolean[][] selected) {
		for (int i = 0; i < baseCountVerticalData; i++) {
			for (int j = 0; j < baseCountHorizontalData; j++) {
				selected[i][j] = true;
			}
		}
	}
	
	/**
	 * Check all cells on current grid.
	 */
	public void checkAll() {
		for (int i = 0; i < baseCountVerticalData; i++) {
			for (int j = 0; j < baseCountHorizontalData; j++) {
				selected[i][j] = true;
			}
		}
		redraw();
	}

	/**
	 * Uncheck all cells on current grid.
	 */
	public void unCheckAll() {
		for (int i = 0; i < baseCountVerticalData; i++) {
			for (int j = 0; j < baseCountHorizontalData; j++) {
				selected[i][j] = false;
			}
		}
		redraw();
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Returns the 12x12 base size, not the current grid's cell count.
	 */
	public int getCountVerticalCells() {
		return baseCountVerticalData;
	}

	public int getCountHorizontalCells() {
		return baseCountHorizontalData;
	}
	
	public void setMask(String mask) {
		parseMask(mask);
		redraw();
	}

	/**
	 * Parse string mask to inner bit mask view.
	 * String parse as little endian.
	 * @param mask
	 */
	private void parseMask(String mask) {
		// Fills the mask column by column: bit n goes to selected[n % 12][n / 12], so bit 13 lands
		// at [1][1]. The input must hold at least 18 byte values (144 bits), or the read goes past
		// the array.
		int countCell = 144;
		int k = 0, j = -1;
		boolean binMask[] = MotionDetectionMaskHelper.parseMask(mask);

		for (int i = 0; i < countCell; i++) {
			if (i % 12 == 0) {
				j++;
				k = 0;
			}
			selected[k][j] = binMask[i];
			k++;
		}
	}
	
	/**
	 * Return 144 bit mask as string (little endian).
	 * 1 bit corresponds cell i,j (to get position: (i + j*12))
	 * @return string little endian mask
	 */
	public String getMask() {
		int countByte = 18;
		int areaByte = 5;
	
		// 18 data bytes plus 4 spare entries, because the helper reads five 4-byte areas (20
		// entries). Entries past index 17 stay zero.
		int mask[] = new int[countByte + areaByte - 1];
		for (int k = 0; k < countByte; k++) {
			mask[k] = 0;
		}
		
		switch (gridSize) {
		case grid3x3:
			// Rewriting each coarse cell with its own isSelected value makes each block uniform,
			// so any block with a set bit is encoded as fully set.
			for (int i = 0; i < countVerticalCells; i++) {
				for (int j = 0; j < countHorizontalCells; j++) {
					select(i, j, isSelected(i, j));
				}
			}
			break;
		case grid6x6:
			for (int i = 0; i < countVerticalCells; i++) {
				for (int j = 0; j < countHorizontalCells; j++) {
					select(i, j, isSelected(i, j));		
				}
			}
			break;
		case grid12x12:
			break;
		default:
			break;
		}
		
		int indexCell, countUsedByte;
		for (int i = 0; i < baseCountVerticalData; i++) {
			for (int j = 0; j < baseCountHorizontalData; j++) {
				if (selected[i][j]) {
					// For example, cell (3,2) is bit 27, which is bit 3 of byte 3.
					indexCell = i + j * 12;
					countUsedByte = indexCell / 8;
					mask[countUsedByte] = (mask[countUsedByte] | 1 << (indexCell % 8));
				}
			}
		}

		// Only the first 18 values go into the string.
		return MotionDetectionMaskHelper.getMask(mask, countByte);
	}

	/**
	 * Allow to set default values (all cells are selected).
	 */
	public void setDefaultMask() {
		initializeMask(selected);
		redraw();
	}
}
