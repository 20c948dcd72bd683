package app.core;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class DeleteVisitor extends SimpleFileVisitor {

	@Override
	public FileVisitResult visitFile(Object att, BasicFileAttributes pp) throws IOException {
		Path p2 = (Path) att;
		Files.delete(p2);

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Object obj, IOException ioexception) throws IOException {
		Path p2 = (Path) obj;
		if (ioexception != null)
			throw ioexception;

		Files.delete(p2);

		return FileVisitResult.CONTINUE;
	}
}
