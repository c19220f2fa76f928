package app.graphics.scene

/** One galaxy keyframe: the pose reached [time] ms into the 7400 ms entrance. */
class Keyframe(@JvmField val time: Long, @JvmField val pose: GalaxyPose)
