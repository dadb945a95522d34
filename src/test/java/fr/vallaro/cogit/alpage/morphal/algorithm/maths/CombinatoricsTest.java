/*
 * Checks factorial and binomial coefficients returned as doubles, and the two subset listings of
 * 0..n-1: combination(n) orders the non-empty subsets by size, combinationString(n) depth-first;
 * both give 2^n - 1 subsets, for example 15 for n = 4.
 */
package fr.vallaro.cogit.alpage.morphal.algorithm.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CombinatoricsTest {

	@Test
	public void factorialAndBinomialCoefficient() {
		assertEquals(1, Combinatorics.factorial(0), 0);
		// 14! = 87178291200 is beyond the int range, and it is matched exactly as a double.
		assertEquals(87178291200.0, Combinatorics.factorial(14), 0);
		assertEquals(10, Combinatorics.combination(5, 2), 0);
		assertEquals(1, Combinatorics.combination(5, 5), 0);
	}

	@Test
	public void subsetsAreListedBySizeOrDepthFirst() {
		assertEquals(15, Combinatorics.combination(4).size());
		assertEquals("[[0], [1], [2], [0, 1], [0, 2], [1, 2], [0, 1, 2]]", Combinatorics.combination(3).toString());
		assertEquals("[[0], [0, 1], [0, 1, 2], [0, 2], [1], [1, 2], [2]]",
				Combinatorics.combinationString(3).toString());
		assertTrue(Combinatorics.combinationString(0).isEmpty());
		assertEquals(2047, Combinatorics.combinationString(11).size());
		assertTrue(Combinatorics.combinationString(11).contains(Arrays.asList(9, 10)));
	}
}
