package Upstream.JUME.GUI3D;

/**
 * A 3D affine transform, held as three rows of a rotation and scale part with an offset each.
 * Every operation acts after the transform held so far: translate, then xrot, map a point by
 * the translation first and the rotation second.
 */
class Matrix3D {
	float xx, xy, xz, xo;
	float yx, yy, yz, yo;
	float zx, zy, zz, zo;

	Matrix3D () {
		unit ();
	} // ctor

	/** back to the identity */
	void unit () {
		xx = 1; xy = 0; xz = 0; xo = 0;
		yx = 0; yy = 1; yz = 0; yo = 0;
		zx = 0; zy = 0; zz = 1; zo = 0;
	} // unit

	void scale (float fx, float fy, float fz) {
		xx *= fx; xy *= fx; xz *= fx; xo *= fx;
		yx *= fy; yy *= fy; yz *= fy; yo *= fy;
		zx *= fz; zy *= fz; zz *= fz; zo *= fz;
	} // scale

	void translate (float x, float y, float z) {
		xo += x;
		yo += y;
		zo += z;
	} // translate

	/** rotate theta degrees about the x axis: the y and z rows mix */
	void xrot (double theta) {
		double rad = theta * Math.PI / 180;
		float c = (float) Math.cos (rad);
		float s = (float) Math.sin (rad);
		float nyx = c*yx - s*zx, nyy = c*yy - s*zy, nyz = c*yz - s*zz, nyo = c*yo - s*zo;
		float nzx = s*yx + c*zx, nzy = s*yy + c*zy, nzz = s*yz + c*zz, nzo = s*yo + c*zo;
		yx = nyx; yy = nyy; yz = nyz; yo = nyo;
		zx = nzx; zy = nzy; zz = nzz; zo = nzo;
	} // xrot

	/** rotate theta degrees about the y axis: the x and z rows mix */
	void yrot (double theta) {
		double rad = theta * Math.PI / 180;
		float c = (float) Math.cos (rad);
		float s = (float) Math.sin (rad);
		float nxx = c*xx + s*zx, nxy = c*xy + s*zy, nxz = c*xz + s*zz, nxo = c*xo + s*zo;
		float nzx = c*zx - s*xx, nzy = c*zy - s*xy, nzz = c*zz - s*xz, nzo = c*zo - s*xo;
		xx = nxx; xy = nxy; xz = nxz; xo = nxo;
		zx = nzx; zy = nzy; zz = nzz; zo = nzo;
	} // yrot

	/** append rhs: the result maps a point by this transform, then by rhs */
	void mult (Matrix3D rhs) {
		float nxx = rhs.xx*xx + rhs.xy*yx + rhs.xz*zx;
		float nxy = rhs.xx*xy + rhs.xy*yy + rhs.xz*zy;
		float nxz = rhs.xx*xz + rhs.xy*yz + rhs.xz*zz;
		float nxo = rhs.xx*xo + rhs.xy*yo + rhs.xz*zo + rhs.xo;
		float nyx = rhs.yx*xx + rhs.yy*yx + rhs.yz*zx;
		float nyy = rhs.yx*xy + rhs.yy*yy + rhs.yz*zy;
		float nyz = rhs.yx*xz + rhs.yy*yz + rhs.yz*zz;
		float nyo = rhs.yx*xo + rhs.yy*yo + rhs.yz*zo + rhs.yo;
		float nzx = rhs.zx*xx + rhs.zy*yx + rhs.zz*zx;
		float nzy = rhs.zx*xy + rhs.zy*yy + rhs.zz*zy;
		float nzz = rhs.zx*xz + rhs.zy*yz + rhs.zz*zz;
		float nzo = rhs.zx*xo + rhs.zy*yo + rhs.zz*zo + rhs.zo;
		xx = nxx; xy = nxy; xz = nxz; xo = nxo;
		yx = nyx; yy = nyy; yz = nyz; yo = nyo;
		zx = nzx; zy = nzy; zz = nzz; zo = nzo;
	} // mult

	/** map the first n points of v (x, y, z triples) into integer triples in tv */
	void transform (float v[], int tv[], int n) {
		for (int i=n*3; (i-=3)>=0; ) {
			float x = v[i], y = v[i+1], z = v[i+2];
			tv[i] = (int) (x*xx + y*xy + z*xz + xo);
			tv[i+1] = (int) (x*yx + y*yy + z*yz + yo);
			tv[i+2] = (int) (x*zx + y*zy + z*zz + zo);
		} // for points
	} // transform
} // class Matrix3D
