package fr.vallaro.cogit.alpage.morphal.algorithm.maths;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helpers for factorials, binomial coefficients and subset enumeration. The enumerations
 * store their results in one shared static list.
 */
public class Combinatorics {
	
	private static Logger LOGGER = Logger.getLogger(Combinatorics.class);
	
	
	
	/**
	 * Calculate n!
	 * 
	 * @param n
	 * @return n!
	 */
	public static double factorial(final int n) {
		// n must be zero or positive. A negative n never reaches this base case. The result is a
		// double because 14! = 87178291200 already exceeds the int range.
		if (n == 0) {
			return 1;
		} else {
			return n * factorial(n - 1);
		}
	}
	
	/**
	 * Calculate n!/k!(n-k)! - Cl_k^n
	 * 
	 * @param n
	 * @param k
	 * @return
	 *         <p>
	 *         n!/k!(n-k)!
	 */
	public static double combination(final int n, final int k) {
		// Requires 0 <= k <= n. Example: combination(5, 2) = 120 / (2 * 6) = 10.
		return (factorial(n) / (factorial(k) * factorial(n - k)));
	}
	



	// #####################
	// #### ALGORITHM ####
	// ###################
	
	private static List<List<Integer>> list = new ArrayList<List<Integer>>();
	
	
	/** 
	 * Calcutate combination in function of k (1-n) without repetition
	 * Example: combination(5)=> ([0], [1], [2], [3], [4], [0, 1], [0, 2], [0,...
	 *
	 * @param n - Number of element
	 * @return 
	 * 		List<List<Integer>> - Combination of all element of n
	 */
	public static List<List<Integer>> combination(final int n) {
		// A fresh list is created on each call, so a list returned earlier is not changed by later
		// calls.
		list = new ArrayList<List<Integer>>();
		if (n == 0) {
			return list;
		}
		// k = 0 produces an empty combination, which the recursion drops. For n = 3 the result is
		// [0],[1],[2],[0,1],[0,2],[1,2],[0,1,2]: 7 = 2^3 - 1 subsets.
		for (int i = 0; i <= n; i++) {
			int[] combinations = new int[i];
			combination(combinations, 0, 0, i, n);
		}
		return list;
	}
	
	/**
	 * Calculate combination for k and n
	 * @param combinations  - Last combination
	 * @param position - Position in the Array
	 * @param nextInt - Next integer according to n	 
	 * @param k - Number element of the result
	 * @param n - Number of element
	 */
	private static void combination(final int[] combinations,
			final int position, final int nextInt, final int k, final int n) {
		
		if (position == k) {
			List<Integer> l = new ArrayList<Integer>();
			for (int i = 0; i < combinations.length; i++) {
				
				l.add(combinations[i]);
			}
			
			if (!l.isEmpty())
				list.add(l);
			return;
		}
		
		// Each index starts after the previous one, so indices strictly increase and each subset
		// appears once.
		for (int i = nextInt; i < n; i++) {
			combinations[position] = i;
			combination(combinations, position + 1, i + 1, k, n);
		}
	}
	
	/**
	 * Show all the combination
	 * @param combination
	 */
	public static void showCombination(List<List<Integer>> combination) {
		LOGGER.info("COMBINATION");
		

		for (List<Integer> l : combination) {
			LOGGER.info(l);
		}
	}
	
	
	/**
	 * Calculate combination of a df a (car,dog,bird) for nElements
	 * @param nElements - Number element to do combination
	 * @return List<List<Integer>
	 */
	public static List<List<Integer>> combinationString(int nElements) {
		
		// A fresh list is created on each call, as in combination(n).
		list = new ArrayList<List<Integer>>();
		if (nElements == 0) {
			return list;
		}
		
		String c = "";
		
		// Builds a string with one character per index, the character whose code is the index,
		// so that indices of 10 and more stay single characters.
		for (int i = 0; i < nElements; i++) {
			c = c.concat(String.valueOf((char) i));
		}		
		combinationString("", c);
		return list;
	}
	
	
	/**
	 * Calculate Combination for a string (dog)
	 * @param prefix
	 * @param s - String
	 * @return void
	 */
	private static void combinationString(String prefix, String s) {
	
	
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < prefix.length(); i++) {
			// Each prefix character is read back as the index that is its code.
			l.add((int) prefix.charAt(i));
		}
		
		if (!l.isEmpty())
			list.add(l);
		
		// Depth-first order: [0],[0,1],[0,1,2],[0,2],[1],[1,2],[2].
		for (int i = 0; i < s.length(); i++) {
			combinationString(prefix + s.charAt(i), s.substring(i + 1));
		}
	}
	
	
	public static void main(String[] args) {
		int n = 16;
		int a = 0;
		for (int i = 1; i <= n; i++) {
			// The sum of C(16, i) for i = 1..16 is 2^16 - 1 = 65535.
			a += combination(n, i);
		}
		
		LOGGER.info("Number of cominations: " + a);
		
		
		int limit = 14;
		for (int i = 0; i <= limit; i++) {
			LOGGER.info("fact(" + i + ")=" + factorial(i));
		}
		
		
		List<List<Integer>> combinations = combination(limit);
		showCombination(combinations);
	}
	
}
