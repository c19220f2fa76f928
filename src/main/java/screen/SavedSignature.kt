package screen

/**
 * The vector JSON of the last signature saved from the pad, so the same drawing is not saved twice;
 * null after Clear or Clear all.
 */
class SavedSignature(var encoded: String? = null)
