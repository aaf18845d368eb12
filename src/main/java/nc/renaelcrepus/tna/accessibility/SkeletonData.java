/*
 * Holds the definitions of a skeleton in ObjectArray lists: bones, slots, skins, events,
 * animations and three kinds of constraints, plus an optional default skin and name. Each find
 * method rejects a null name with IllegalArgumentException. It then scans its list in order with
 * equals and returns the first entry whose name matches, or null when none does. So with duplicate
 * names the earliest entry wins, and each lookup takes time linear in the list size.
 */
package nc.renaelcrepus.tna.accessibility;

import java.util.Iterator;

public class SkeletonData {

    public final ObjectArray<BoneData> bones = new ObjectArray<>();

    public final ObjectArray<SlotData> slots = new ObjectArray<>();

    public final ObjectArray<SkinData> skins = new ObjectArray<>();

    /**
     * Kept apart from skins. findSkin searches only the skins list, so this skin is found by name
     * only if it was also added there.
     */
    public SkinData defaultSkin;

    public final ObjectArray<EventData> events = new ObjectArray<>();

    public final ObjectArray<AnimationData> animations = new ObjectArray<>();

    public final ObjectArray<TransformConstraintData> transformConstraints = new ObjectArray<>();

    public final ObjectArray<IkConstraintData> ikConstraints = new ObjectArray<>();

    public final ObjectArray<PathConstraintData> pathConstraints = new ObjectArray<>();

    /**
     * toString returns this when it is set.
     */
    public String name;

    public AnimationData findAnimation(String animationName) {
        if (animationName == null) {
            throw new IllegalArgumentException("animationName cannot be null.");
        }
        ObjectArray<AnimationData> animations = this.animations;
        // size is read once before the loop; the array fields are final, so this local always
        // refers to the same list as the field.
        int size = animations.size;
        for (int i = 0; i < size; i++) {
            AnimationData animation = animations.get(i);
            // Matching uses equals on the stored name, so the search is case-sensitive: "Walk"
            // does not find "walk".
            if (animation.name.equals(animationName)) {
                return animation;
            }
        }
        return null;
    }

    public BoneData findBone(String boneName) {
        if (boneName == null) {
            throw new IllegalArgumentException("boneName cannot be null.");
        }
        ObjectArray<BoneData> bones = this.bones;
        int size = bones.size;
        for (int i = 0; i < size; i++) {
            BoneData bone = bones.get(i);
            if (bone.name.equals(boneName)) {
                return bone;
            }
        }
        return null;
    }

    public IkConstraintData findIkConstraint(String constraintName) {
        if (constraintName == null) {
            throw new IllegalArgumentException("constraintName cannot be null.");
        }
        ObjectArray<IkConstraintData> ikConstraints = this.ikConstraints;
        int size = ikConstraints.size;
        for (int i = 0; i < size; i++) {
            IkConstraintData constraint = ikConstraints.get(i);
            if (constraint.name.equals(constraintName)) {
                return constraint;
            }
        }
        return null;
    }

    public PathConstraintData findPathConstraint(String constraintName) {
        if (constraintName == null) {
            throw new IllegalArgumentException("constraintName cannot be null.");
        }
        ObjectArray<PathConstraintData> pathConstraints = this.pathConstraints;
        int size = pathConstraints.size;
        for (int i = 0; i < size; i++) {
            PathConstraintData constraint = pathConstraints.get(i);
            if (constraint.name.equals(constraintName)) {
                return constraint;
            }
        }
        return null;
    }

    public SkinData findSkin(String skinName) {
        if (skinName == null) {
            throw new IllegalArgumentException("skinName cannot be null.");
        }
        // Unlike the other lookups, this one walks the list through its iterator instead of by
        // index; the result is the same first match.
        Iterator<SkinData> iterator = this.skins.iterator();
        while (iterator.hasNext()) {
            SkinData skin = iterator.next();
            if (skin.name.equals(skinName)) {
                return skin;
            }
        }
        return null;
    }

    public SlotData findSlot(String slotName) {
        if (slotName == null) {
            throw new IllegalArgumentException("slotName cannot be null.");
        }
        ObjectArray<SlotData> slots = this.slots;
        int size = slots.size;
        for (int i = 0; i < size; i++) {
            SlotData slot = slots.get(i);
            if (slot.name.equals(slotName)) {
                return slot;
            }
        }
        return null;
    }

    public TransformConstraintData findTransformConstraint(String constraintName) {
        if (constraintName == null) {
            throw new IllegalArgumentException("constraintName cannot be null.");
        }
        ObjectArray<TransformConstraintData> transformConstraints = this.transformConstraints;
        int size = transformConstraints.size;
        for (int i = 0; i < size; i++) {
            TransformConstraintData constraint = transformConstraints.get(i);
            if (constraint.name.equals(constraintName)) {
                return constraint;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Falls back to Object's default text when no name is set.
        return null != this.name ? this.name : super.toString();
    }
}
