/*
 * Mutable vector whose operations all overwrite this instance in place; callers copy it first when
 * they need the old value.
 */
package com.tornelin.qualevel.mixare.render;

/**
 * A 3D vector in metres: x east, y up, z south.
 */
public class MixVector {
	public float x, y, z;

	public MixVector() {
		this(0, 0, 0);
	}

	public MixVector(float x, float y, float z) {
		set(x, y, z);
	}

	public MixVector(MixVector v) {
		set(v);
	}

	/**
	 * Every other mutator ends here, including prod, whose three sums are computed from the old x,
	 * y and z before any is written.
	 */
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(MixVector v) {
		set(v.x, v.y, v.z);
	}

	public void add(MixVector v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public void sub(MixVector v) {
		set(x - v.x, y - v.y, z - v.z);
	}

	/** This vector becomes m times this vector. */
	public void prod(Matrix m) {
		set(m.a1 * x + m.a2 * y + m.a3 * z,
			m.b1 * x + m.b2 * y + m.b3 * z,
			m.c1 * x + m.c2 * y + m.c3 * z);
	}
}
