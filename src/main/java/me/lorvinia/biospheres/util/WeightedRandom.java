package me.lorvinia.biospheres.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * A random that will choose its result based on the choice's weight.
 */
public class WeightedRandom<T> extends ArrayList<WeightedRandom.WeightedRandomChoice<T>> {

	private static final long serialVersionUID = -3827377199052204339L;

	/**
	 * Gets a choice in linear time based on the weight.
	 * @param random a random to get a seed to pick a result
	 * @return a weighted choice according to the specified random; null if failed
	 */
	public T get( Random random ) {
		final int total = getTotalWeight();
		// An empty list or a total weight of 0 makes nextInt throw IllegalArgumentException.
		int num = random.nextInt( total );

		// Weights 3 and 1 give total 4: num 0 to 2 picks the first choice and 3 picks the second.
		for( final WeightedRandomChoice<T> choice : this ) {
			num -= choice.weight;
			if( num < 0 ) {
				return choice.getValue();
			}
		}
		return null;
	}

	/**
	 * Sums up all of the weights.
	 * @return the total of all the weights
	 */
	public int getTotalWeight() {
		int sum = 0;
		for( final WeightedRandomChoice<T> choice : this ) {
			sum += choice.weight;
		}
		return sum;
	}

	public static class WeightedRandomChoice<T> {

		private final T value;
		private final int weight;

		public WeightedRandomChoice( T value, int weight ) {
			this.value = value;
			this.weight = weight;
		}

		/**
		 * Choosing this entry makes get return null.
		 */
		public WeightedRandomChoice( int weight ) {
			this( null, weight );
		}

		public T getValue() {
			return value;
		}
	}
}
