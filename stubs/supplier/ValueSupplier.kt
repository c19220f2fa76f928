// Stands in for Play services measurement's flag value supplier.
package supplier

interface ValueSupplier { fun getValue(): Any }
