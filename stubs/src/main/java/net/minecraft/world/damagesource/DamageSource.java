// Stand-in for Minecraft's DamageSource: what caused some damage (here only the fall that land() reports).
package net.minecraft.world.damagesource;

public class DamageSource {
}
