// Part of the stand-in host, in the loader's place: a Java agent (-javaagent:stubs.jar) that
// applies the mixins named by the mixin configs in fabric.mod.json, as the classes they target
// are loaded. Only what the mod's mixins use: each @Inject method is copied into its target and
// called, with a new CallbackInfo, before the target method's last return (At "TAIL").
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class Mixins implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    /** Mixin classes by the internal name of the class they target. */
    private final Map<String, List<ClassNode>> byTarget = new HashMap<>();

    private Mixins(ClassLoader loader) throws IOException {
        for (URL metadata : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = read(metadata.openStream());
            for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray()) {
                JsonObject mixins = read(loader.getResourceAsStream(config.getAsString()));
                String path = mixins.get("package").getAsString().replace('.', '/') + "/";
                // Only the "mixins" and "client" lists of a mixin config are read, so any "server"
                // list is never applied here, unlike Mixin, which also applies the mixins named
                // there.
                for (String side : new String[] {"mixins", "client"}) {
                    if (mixins.has(side)) {
                        for (JsonElement name : mixins.getAsJsonArray(side)) {
                            add(loader, path + name.getAsString().replace('.', '/') + ".class");
                        }
                    }
                }
            }
        }
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        instrumentation.addTransformer(new Mixins(ClassLoader.getSystemClassLoader()));
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void add(ClassLoader loader, String resource) throws IOException {
        ClassNode mixin = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            new ClassReader(in).accept(mixin, 0);
        }
        for (Object target : (List<?>) value(annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, MIXIN), "value")) {
            byTarget.computeIfAbsent(((Type) target).getInternalName(), name -> new ArrayList<>()).add(mixin);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> mixins = byTarget.get(name);
        if (mixins == null) {
            return null;
        }
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, 0);
            for (ClassNode mixin : mixins) {
                apply(mixin, target);
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            // The JVM would drop the exception without a word and load the class unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    private static void apply(ClassNode mixin, ClassNode target) {
        // Read again with the mixin's name replaced by the target's, as if written in the target.
        ClassNode copy = new ClassNode();
        mixin.accept(new ClassRemapper(copy, new SimpleRemapper(mixin.name, target.name)));
        List<MethodNode> methods = new ArrayList<>(target.methods);
        for (MethodNode handler : copy.methods) {
            AnnotationNode inject = annotation(handler.invisibleAnnotations, handler.visibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at")).get(0), "value");
            // Every @At value other than TAIL is rejected, unlike Mixin, which also injects at
            // HEAD, RETURN, INVOKE and other points.
            if (!at.equals("TAIL")) {
                throw new IllegalArgumentException("The stand-in applies @At(\"TAIL\") only, not " + at);
            }
            target.methods.add(handler);
            for (Object selector : (List<?>) value(inject, "method")) {
                for (MethodNode method : methods) {
                    // Selectors match only a plain method name or a name plus descriptor; Mixin
                    // also accepts wildcard and owner-qualified selectors, which would match
                    // nothing here.
                    if (selector.equals(method.name) || selector.equals(method.name + method.desc)) {
                        callAtTail(target, method, handler);
                    }
                }
            }
        }
    }

    private static void callAtTail(ClassNode owner, MethodNode method, MethodNode handler) {
        AbstractInsnNode last = null;
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction.getOpcode() >= Opcodes.IRETURN && instruction.getOpcode() <= Opcodes.RETURN) {
                last = instruction;
            }
        }
        InsnList call = new InsnList();
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        int slot = 1;
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            call.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
            slot += argument.getSize();
        }
        call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
        call.add(new InsnNode(Opcodes.DUP));
        call.add(new LdcInsnNode(method.name));
        // The CallbackInfo is always built as not cancellable and ignores the @Inject's
        // cancellable attribute, which Mixin honors.
        call.add(new InsnNode(Opcodes.ICONST_0));
        call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "(Ljava/lang/String;Z)V", false));
        call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, owner.name, handler.name, handler.desc, false));
        method.instructions.insertBefore(last, call);
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String type) {
        for (List<AnnotationNode> annotations : List.of(invisible == null ? List.<AnnotationNode>of() : invisible,
                visible == null ? List.<AnnotationNode>of() : visible)) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(type)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }
}
