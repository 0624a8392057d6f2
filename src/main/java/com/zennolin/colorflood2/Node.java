package com.zennolin.colorflood2;

/**
 * A board cell (x, y), queued by the flood fills.
 */
public class Node {
	public int x;
	public int y;

	/**
	 * Stores both fields as given, without checking them; both stay public and mutable.
	 */
	public Node(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
