// Stand-in for Minecraft's NbtPredicate: the target class of NbtPredicateMixin (not woven here).
package net.minecraft.advancements.criterion;

public final class NbtPredicate {
}
