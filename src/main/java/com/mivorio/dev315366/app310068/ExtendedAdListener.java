/*
 * Declares no members, so implementers take on only AdListener's contract.
 */
package com.mivorio.dev315366.app310068;

public interface ExtendedAdListener extends AdListener {
}
