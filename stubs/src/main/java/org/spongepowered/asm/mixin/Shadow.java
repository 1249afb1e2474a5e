// Stand-in for Mixin's @Shadow annotation: marks a member that belongs to the target class.
package org.spongepowered.asm.mixin;

public @interface Shadow {
}
