/*
 * Tests that three block steps treat each of the 64 bit positions of every state word as a
 * separate lane. A random state is run whole, and again as 64 one-bit states, and the bits must
 * agree.
 */
package unnamed;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;

public class BlockTransformTest {

    /**
     * Each entry builds its step around a given state, which processBlock then changes in place.
     */
    private static final List<Function<CipherState, BlockTransform>> STEPS =
            Arrays.asList(BitslicedRound::new, BitsliceRound2::new, BitsliceTransform2::new);

    /**
     * Each step on whole words gives, in every bit position, what it gives on that position's bits
     * alone; null buffers show that the steps do not read them.
     */
    @Test
    public void everyBitPositionIsAnIndependentLane() throws IllegalAccessException {
        // setLong needs every declared field of the state to be a long; a field of any other type
        // would throw.
        Field[] words = CipherState.class.getDeclaredFields();
        // The fixed seed makes each run use the same states.
        Random random = new Random(7);
        for (Function<CipherState, BlockTransform> step : STEPS) {
            CipherState whole = new CipherState();
            for (Field word : words) {
                word.setLong(whole, random.nextLong());
            }
            CipherState[] lanes = new CipherState[64];
            for (int bit = 0; bit < 64; bit++) {
                lanes[bit] = new CipherState();
                for (Field word : words) {
                    // Moves bit `bit` of each word down to bit 0; for a word of 0b110 and bit 1,
                    // this gives 1.
                    word.setLong(lanes[bit], word.getLong(whole) >>> bit & 1);
                }
                // Passing null buffers means a step that read them would throw, so passing shows
                // the steps work on the state alone.
                step.apply(lanes[bit]).processBlock(null, null);
            }
            step.apply(whole).processBlock(null, null);

            for (int bit = 0; bit < 64; bit++) {
                for (Field word : words) {
                    assertEquals(word.getName() + " bit " + bit, word.getLong(whole) >>> bit & 1,
                            word.getLong(lanes[bit]) & 1);
                }
            }
        }
    }
}
