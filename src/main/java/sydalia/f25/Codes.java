/*
 * Character codes C, V, N, M, D, R, W and mode indices 0 to 2, usable unqualified by any
 * implementing class.
 */
package sydalia.f25;

public interface Codes
{
	static final char CODE_C = 'C';
	static final char CODE_V = 'V';
	static final char CODE_N = 'N';
	static final char CODE_M = 'M';
	static final char CODE_D = 'D';
	static final char CODE_R = 'R';
	static final char CODE_W = 'W';

	static final int MODE_FIRST = 0;
	static final int MODE_SECOND = 1;
	static final int MODE_THIRD = 2;
}
