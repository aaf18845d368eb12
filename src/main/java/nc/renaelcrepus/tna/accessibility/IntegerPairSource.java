/*
 * Supplies integer keyframes to ListMapper and creates an IntegerValueAnimation over the frames
 * field inherited from it.
 */
package nc.renaelcrepus.tna.accessibility;

import java.util.List;

public class IntegerPairSource extends ListMapper<Integer,Integer> {
    public IntegerPairSource(List<ValueFrame<Integer>> list) {
        super(list);
    }
    @Override
    public ValueAnimation<Integer, Integer> createAnimation() {
        return new IntegerValueAnimation(frames);
    }
}
