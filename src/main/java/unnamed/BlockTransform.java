package unnamed;

/**
 * One step over the shared CipherState. The steps keep their data in the state's words; a caller
 * hands them the block and key buffers, which the steps here do not read.
 */
interface BlockTransform {
    /**
     * Each step reads what the step before it left, so the order of calls matters.
     */
    void processBlock(byte[] block, byte[] k);
}
